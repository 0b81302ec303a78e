/*
 * Tests three ways of adding archers on the prepare screen: typing a code into the code dialog,
 * entering a competition code and PIN and then picking from that competition's archers, and
 * scanning a QR code through ScannerActivity. Each test first calls start to launch the launcher
 * activity. It then drives views directly and uses the base class helpers to run the main looper
 * until a server reply changes the UI. Requests are checked through the server's log, with LOAD as
 * the path of the archer-load method. The scan test answers the permission requests itself, builds
 * camera preview frames, and hands the scanner's result back to the launcher by hand.
 */
package cs.rcherz.scoring;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import cs.rcherz.view.main.ScannerActivity;

import static cs.rcherz.scoring.model.ScoringModel.model;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Archers loaded by a typed code, by competition and pin, and by a scanned QR code. */
public class CodeLoadingTest extends AppTestBase
{
    /**
     * Method path of the archer-load request as it appears in the server log, used with params and
     * count.
     */
    private static final String LOAD = "mobile/v3/scoring/loadScoringUsers";
    /**
     * Set by start, which every test calls first.
     */
    private ScoringApplicationActivity activity;

    private void start() throws Exception
    {
        activity = launch(ScoringApplicationActivity.class);
        // Lets start-up work and the first replies settle before the code dialog is used.
        idle(300);
    }

    private AbsListView grid()
    {
        // Null while the prepare screen is not shown.
        return activity.findViewById(R.id.scoring_prepare_grid);
    }

    @Test
    public void typedCodeLoadsArchersIntoPrepareList() throws Exception
    {
        start();
        // Start stays hidden while no archer is loaded.
        assertEquals(View.GONE, activity.findViewById(R.id.scoring_prepare_button_start).getVisibility());
        enterCodeByKeyboard(activity, "ARCHER-101");
        // Child count covers laid-out rows, so this waits for the reply to produce the single row.
        waitFor(() -> grid().getChildCount() == 1);
        // A successful load closes the code dialog.
        assertNull(activity.findViewById(R.id.scoring_code_dialog_entered_code));
        assertEquals("ARCHER-101", params(LOAD).get("qrCode"));
        View row = grid().getChildAt(0);
        assertEquals("Adam Novak", text(row, R.id.scoring_prepare_item_name));
        assertEquals("City Archers", text(row, R.id.scoring_prepare_item_club));
        assertEquals("1A", text(row, R.id.scoring_prepare_item_target));
        assertFalse(text(row, R.id.scoring_prepare_item_format).isEmpty());
        // The row's image arrives later than its text, so this waits a second time.
        waitFor(() -> ((ImageView) row.findViewById(R.id.scoring_prepare_item_image)).getDrawable() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scoring_prepare_button_start).getVisibility());

        // Removing the last archer empties the list, hides Start and reopens the code dialog.
        row.findViewById(R.id.button_delete).performClick();
        waitFor(() -> grid().getChildCount() == 0);
        assertEquals(View.GONE, activity.findViewById(R.id.scoring_prepare_button_start).getVisibility());
        assertNotNull(activity.findViewById(R.id.scoring_code_dialog_entered_code));
    }

    /** Code classification in ScoringCodeDialog.onCodeLoad, an unknown code's message, no duplicates on a second load. */
    @Test
    public void codesAreClassifiedAndLoadedOnce() throws Exception
    {
        start();
        // A three-character code is taken as a user code and sent to the load method.
        enterCodeByKeyboard(activity, "ABC");
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("ABC", params(LOAD).get("qrCode"));
        // An unknown user code shows the server's message, offering Retry but no Report.
        assertEquals("Wrong qrCode", shadowOf(dialog()).getMessage().toString());
        assertEquals("Retry", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The neutral button carries Report, which this failure does not offer.
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        dialog().dismiss();
        // Four- and six-character codes are taken as competition codes: no load is sent, and a PIN
        // dialog with this title opens instead.
        for (String competition : new String[]{"ABCD", "ABCDEF"})
        {
            enterCodeByKeyboard(activity, competition);
            idle(100);
            assertEquals("Enter Competition code", shadowOf(dialog()).getTitle().toString());
            dialog().dismiss();
        }
        // Seven characters is a user code again, this time entered with the Enter button.
        enterCode(activity, "ABCDEFG");
        waitFor(() -> dialog().isShowing());
        assertEquals("ABCDEFG", params(LOAD).get("qrCode"));
        dialog().dismiss();
        // The tp,competition,target(location) form pairs the device, with target 9 and location 7
        // parsed out. The server rejects the pairing, so a dialog shows.
        enterCodeByKeyboard(activity, "tp,CUP25,9(7)");
        waitFor(() -> dialog().isShowing());
        assertEquals("CUP25", params("mobile/v2/push/pairDevice").get("competitionId"));
        assertEquals("9", params("mobile/v2/push/pairDevice").get("targetNumber"));
        assertEquals("7", params("mobile/v2/push/pairDevice").get("locationId"));
        dialog().dismiss();
        // A target code without its target part is taken as a user code.
        enterCodeByKeyboard(activity, "tp,CUP25");
        waitFor(() -> dialog().isShowing());
        assertEquals("tp,CUP25", params(LOAD).get("qrCode"));
        dialog().dismiss();
        // Three loads: ABC, ABCDEFG and tp,CUP25. The competition codes and the full target code
        // never reach the load method.
        assertEquals(3, count(LOAD));

        enterCodeByKeyboard(activity, "ARCHER-101");
        waitFor(() -> grid().getChildCount() == 1);
        Toolbar toolbar = activity.findViewById(R.id.action_bar);
        // The add item opens the code dialog again for another code.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_add, 0));
        enterCodeByKeyboard(activity, "ARCHER-101");
        // Three earlier loads plus two for the same archer make five.
        waitFor(() -> count(LOAD) == 5);
        idle(300);
        // Loading the same archer twice keeps one copy, both in the model and in the grid.
        assertEquals(1, model().scoring().users.size());
        assertEquals(1, grid().getChildCount());
    }

    @Test
    public void competitionCodeAndPinOpenArchersToChoose() throws Exception
    {
        start();
        enterCodeByKeyboard(activity, "CUP25");
        idle(100);
        // A wrong PIN, which the server answers with an Invalid password message.
        dialogInput().setText("1111");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialog() != null && "Invalid password".equals(String.valueOf(shadowOf(dialog()).getMessage())));
        dialog().dismiss();

        enterCodeByKeyboard(activity, "CUP25");
        idle(100);
        dialogInput().setText("4321");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.findViewById(R.id.competition_detail_users_list) != null);
        assertEquals("Spring Cup", text(activity.getWindow().getDecorView(), R.id.scoring_loadByCompetition_name));
        AbsListView list = activity.findViewById(R.id.competition_detail_users_list);
        View add = activity.findViewById(R.id.scoring_loadByCompetition_button_add);
        // Seven adapter entries, counting headers. Add stays disabled until an archer is selected.
        assertEquals(7, list.getAdapter().getCount());
        assertFalse(add.isEnabled());

        // The search box filters by name: a header and the one archer found.
        waitFor(() -> searchView() != null);
        // Filtering leaves two entries: a header and the one matching archer.
        searchView().setQuery("nov", false);
        idle(100);
        assertEquals(2, list.getAdapter().getCount());
        searchView().setQuery("", false);
        idle(100);
        assertEquals(7, list.getAdapter().getCount());

        // A selection hidden by a later search is still loaded.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        searchView().setQuery("dvo", false);
        idle(100);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(add.isEnabled());
        add.performClick();
        waitFor(() -> model().scoring().users.size() == 2);
        // Both selections are sent as result ids, including the one the later search had hidden.
        assertEquals("[\"r101\",\"r103\"]", params(LOAD).get("resultIds"));
        waitFor(() -> grid().getAdapter().getCount() == 2);
        // Adding closes the competition list and returns to the prepare grid.
        assertNull(activity.findViewById(R.id.competition_detail_users_list));
    }

    private EditText dialogInput()
    {
        // The PIN dialog's custom view is the text field itself.
        return (EditText) shadowOf(dialog()).getView();
    }

    private SearchView searchView()
    {
        Toolbar toolbar = activity.findViewById(R.id.action_bar);
        android.view.MenuItem item = toolbar.getMenu().findItem(R.id.menu_search);
        // Null until the search item is visible, which the caller polls for. Expanding the item
        // brings up its SearchView.
        if (item == null || !item.isVisible()) return null;
        if (!item.isActionViewExpanded()) item.expandActionView();
        return (SearchView) item.getActionView();
    }

    @Test
    public void scannedQrCodeIsLoaded() throws Exception
    {
        start();
        // The user refuses the permissions asked at start; Scan then asks for the camera alone.
        answerPermissions(false);
        dialog().dismiss();
        activity.findViewById(R.id.scoring_code_dialog_button_scan).performClick();
        // After the refusal, Scan asks for the camera permission alone.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        answerPermissions(true);
        ShadowActivity.IntentForResult started;
        // Skips started entries without a component until the explicit scanner launch turns up.
        do started = shadowOf(activity).getNextStartedActivityForResult();
        while (started.intent.getComponent() == null);
        assertEquals(ScannerActivity.class.getName(), started.intent.getComponent().getClassName());

        // The scanner is built from the same intent the launcher started it with.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, started.intent).setup().get();
        // The first callback registered on the SurfaceView's holder is used as the camera preview
        // callback.
        Camera.PreviewCallback preview = (Camera.PreviewCallback) shadowOf(find(scanner.getWindow().getDecorView(), SurfaceView.class))
                .getFakeSurfaceHolder().getCallbacks().iterator().next();
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An all-zero NV21 frame of width times height times 3/2 bytes holds no code, so the
        // scanner stays open.
        preview.onPreviewFrame(new byte[size.width * size.height * 3 / 2], camera);
        assertFalse(scanner.isFinishing());
        // A frame showing the code makes the scanner finish, returning the code in the code extra.
        preview.onPreviewFrame(qrFrame("ARCHER-102", size.width, size.height), camera);
        assertTrue(scanner.isFinishing());
        assertEquals(68767, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals("ARCHER-102", result.getStringExtra("code"));

        // Delivers the scanner's result to the launcher against the intent it was started with.
        shadowOf(activity).receiveResult(started.intent, 68767, result);
        waitFor(() -> grid().getChildCount() == 1);
        assertEquals("Boris Kral", text(grid().getChildAt(0), R.id.scoring_prepare_item_name));
    }

    /** Answers the permission request on screen as the system's dialog does. */
    private void answerPermissions(boolean grant)
    {
        // Granting updates the application's permissions before the result is dispatched, so
        // permission checks then pass.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Builds the same extras the system's permission result carries. Dispatching under the
        // requestPermissions key routes them to the activity's permission-result handling.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
    }

    /** A camera preview frame (NV21: luminance plane, then chroma) showing the text as a QR code. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception
    {
        // The code's side is half the frame height; a 480-pixel-high frame gives a 240 by 240
        // matrix.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height / 2, height / 2);
        byte[] frame = new byte[width * height * 3 / 2];
        // White everywhere, including the chroma bytes after the luminance plane; only dark
        // modules are then set to 0.
        Arrays.fill(frame, (byte) 0xff);
        // Centers the code: a 640-pixel-wide frame with a 240-pixel matrix gives left = 200.
        int left = (width - matrix.getWidth()) / 2, top = (height - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++)
            for (int x = 0; x < matrix.getWidth(); x++)
                if (matrix.get(x, y)) frame[(top + y) * width + left + x] = 0;
        return frame;
    }

    private static <T extends View> T find(View view, Class<T> type)
    {
        // Depth-first; returns the first match in child order, or null when the tree has none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}

