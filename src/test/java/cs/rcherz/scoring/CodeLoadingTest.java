package cs.rcherz.scoring;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cs.rcherz.view.main.ScannerActivity;

import static cs.rcherz.scoring.model.ScoringModel.model;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, J2-J4: archers loaded by a typed code, by competition and pin, and by a scanned QR code. */
public class CodeLoadingTest extends AppTestBase
{
    private static final String LOAD = "mobile/v3/scoring/loadScoringUsers";
    private ScoringApplicationActivity activity;

    private void start() throws Exception
    {
        activity = launch(ScoringApplicationActivity.class);
        idle(300);
    }

    private void enter(String code)
    {
        EditText field = activity.findViewById(R.id.scoring_code_dialog_entered_code);
        field.setText(code);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private long loads()
    {
        try
        {
            return calls().stream().filter(LOAD::equals).count();
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    private AbsListView grid()
    {
        return activity.findViewById(R.id.scoring_prepare_grid);
    }

    private String text(View parent, int id)
    {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private AlertDialog dialog()
    {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> lastCall(String method) throws Exception
    {
        Map<String, Object> last = null;
        for (Map<String, Object> entry : (List<Map<String, Object>>) call("log"))
            if (entry.get("method").equals(method)) last = (Map<String, Object>) entry.get("params");
        return last;
    }

    @Test
    public void typedCodeLoadsArchersIntoPrepareList() throws Exception
    {
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.scoring_prepare_button_start).getVisibility());
        enter("ARCHER-101");
        waitFor(() -> grid().getChildCount() == 1);
        assertNull(activity.findViewById(R.id.scoring_code_dialog_entered_code));
        assertEquals("ARCHER-101", lastCall(LOAD).get("qrCode"));
        View row = grid().getChildAt(0);
        assertEquals("Adam Novak", text(row, R.id.scoring_prepare_item_name));
        assertEquals("City Archers", text(row, R.id.scoring_prepare_item_club));
        assertEquals("1A", text(row, R.id.scoring_prepare_item_target));
        assertFalse(text(row, R.id.scoring_prepare_item_format).isEmpty());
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
        enter("ABC");
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("ABC", lastCall(LOAD).get("qrCode"));
        // An unknown user code shows the server's message, offering Retry but no Report.
        assertEquals("Wrong qrCode", shadowOf(dialog()).getMessage().toString());
        assertEquals("Retry", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        dialog().dismiss();
        for (String competition : new String[]{"ABCD", "ABCDEF"})
        {
            enter(competition);
            idle(100);
            assertEquals("Enter Competition code", shadowOf(dialog()).getTitle().toString());
            dialog().dismiss();
        }
        ((EditText) activity.findViewById(R.id.scoring_code_dialog_entered_code)).setText("ABCDEFG");
        activity.findViewById(R.id.scoring_code_dialog_button_enter).performClick();
        waitFor(() -> dialog().isShowing());
        assertEquals("ABCDEFG", lastCall(LOAD).get("qrCode"));
        dialog().dismiss();
        enter("tp,CUP25,9(7)");
        waitFor(() -> dialog().isShowing());
        assertEquals("CUP25", lastCall("mobile/v2/push/pairDevice").get("competitionId"));
        assertEquals("9", lastCall("mobile/v2/push/pairDevice").get("targetNumber"));
        assertEquals("7", lastCall("mobile/v2/push/pairDevice").get("locationId"));
        dialog().dismiss();
        assertEquals(2, loads());

        enter("ARCHER-101");
        waitFor(() -> grid().getChildCount() == 1);
        Toolbar toolbar = activity.findViewById(R.id.action_bar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_add, 0));
        enter("ARCHER-101");
        waitFor(() -> loads() == 4);
        idle(300);
        assertEquals(1, model().scoring().users.size());
        assertEquals(1, grid().getChildCount());
    }

    @Test
    public void competitionCodeAndPinOpenArchersToChoose() throws Exception
    {
        start();
        enter("CUP25");
        idle(100);
        dialogInput().setText("1111");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialog() != null && "Invalid password".equals(String.valueOf(shadowOf(dialog()).getMessage())));
        dialog().dismiss();

        enter("CUP25");
        idle(100);
        dialogInput().setText("4321");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.findViewById(R.id.competition_detail_users_list) != null);
        assertEquals("Spring Cup", text(activity.getWindow().getDecorView(), R.id.scoring_loadByCompetition_name));
        AbsListView list = activity.findViewById(R.id.competition_detail_users_list);
        View add = activity.findViewById(R.id.scoring_loadByCompetition_button_add);
        assertEquals(7, list.getAdapter().getCount());
        assertFalse(add.isEnabled());

        // The search box filters by name: a header and the one archer found.
        waitFor(() -> searchView() != null);
        searchView().setQuery("nov", false);
        idle(100);
        assertEquals(2, list.getAdapter().getCount());
        searchView().setQuery("", false);
        idle(100);
        assertEquals(7, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        assertTrue(add.isEnabled());
        add.performClick();
        waitFor(() -> model().scoring().users.size() == 2);
        assertEquals("[\"r101\",\"r103\"]", lastCall(LOAD).get("resultIds"));
        waitFor(() -> grid().getAdapter().getCount() == 2);
        assertNull(activity.findViewById(R.id.competition_detail_users_list));
    }

    private EditText dialogInput()
    {
        return (EditText) shadowOf(dialog()).getView();
    }

    private SearchView searchView()
    {
        Toolbar toolbar = activity.findViewById(R.id.action_bar);
        android.view.MenuItem item = toolbar.getMenu().findItem(R.id.menu_search);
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
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        answerPermissions(true);
        ShadowActivity.IntentForResult started;
        do started = shadowOf(activity).getNextStartedActivityForResult();
        while (started.intent.getComponent() == null);
        assertEquals(ScannerActivity.class.getName(), started.intent.getComponent().getClassName());

        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, started.intent).setup().get();
        Camera.PreviewCallback preview = (Camera.PreviewCallback) shadowOf(find(scanner.getWindow().getDecorView(), SurfaceView.class))
                .getFakeSurfaceHolder().getCallbacks().iterator().next();
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        preview.onPreviewFrame(new byte[size.width * size.height * 3 / 2], camera);
        assertFalse(scanner.isFinishing());
        preview.onPreviewFrame(qrFrame("ARCHER-102", size.width, size.height), camera);
        assertTrue(scanner.isFinishing());
        assertEquals(68767, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals("ARCHER-102", result.getStringExtra("code"));

        shadowOf(activity).receiveResult(started.intent, 68767, result);
        waitFor(() -> grid().getChildCount() == 1);
        assertEquals("Boris Kral", text(grid().getChildAt(0), R.id.scoring_prepare_item_name));
    }

    /** Answers the permission request on screen as the system's dialog does. */
    private void answerPermissions(boolean grant)
    {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
    }

    /** A camera preview frame (NV21: luminance plane, then chroma) showing the text as a QR code. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception
    {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height / 2, height / 2);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        int left = (width - matrix.getWidth()) / 2, top = (height - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++)
            for (int x = 0; x < matrix.getWidth(); x++)
                if (matrix.get(x, y)) frame[(top + y) * width + left + x] = 0;
        return frame;
    }

    private static <T extends View> T find(View view, Class<T> type)
    {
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

