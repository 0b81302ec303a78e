/*
 * Drives the scoring screen through removing one selected archer, clearing all archers and ending
 * scoring, then through uploading a competition photo and an archer photo. It checks each step
 * both on screen and in the requests the server recorded. Each test begins with registered(),
 * which shows two archers. Dialogs are answered through confirm, which checks the current dialog's
 * message, and button, which presses the button with a given title. started skips earlier activity
 * starts until it reaches the one with the wanted action, so its result can be delivered back.
 */
package cs.rcherz.scoring;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import javax.imageio.ImageIO;

import cs.rcherz.scoring.model.ScoringModel;
import cs.rcherz.scoring.view.RcherzScoringService;

import static android.Manifest.permission.CAMERA;
import static cs.rcherz.scoring.model.ScoringModel.model;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** End scoring, clear and remove archers; photos. */
public class ScoringEndPhotoTest extends AppTestBase
{
    @Test
    public void removeClearAndEndScoring() throws Exception
    {
        ScoringApplicationActivity activity = registered();
        // Checking row 1, Boris with result r102, opens the list's multi-choice action mode, so
        // its delete item acts on that one row only.
        ActionMode mode = select(activity, 1);
        assertTrue(mode.getMenu().findItem(R.id.list_menu_select_all).isVisible());
        mode.getMenu().performIdentifierAction(R.id.list_menu_delete, 0);
        confirm("Remove the selected archers from scoring?");
        waitFor(() -> rows(activity) == 1);
        // resultIds is sent as a JSON array string, so one selected row gives ["r102"] and Adam
        // Novak is left as the only archer.
        assertEquals("[\"r102\"]", params("mobile/v2/scoring/removeUsers").get("resultIds"));
        assertEquals("Adam Novak", model().scoring().users.get(0).name());

        shadowOf(activity).clickMenuItem(R.id.menu_scoring_clear_users);
        confirm("Do you really want to remove all archers?");
        waitFor(() -> rows(activity) == 0);
        assertTrue(calls().contains("mobile/scoring/clearUsers"));
        // With no rows left, the list's empty view must become visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scoring_list_empty).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.menu_scoring_end_scoring);
        confirm("Do you really want to end scoring?");
        // The prepare screen's empty view shows that the app has left the scoring list once the
        // stop request is done.
        waitFor(() -> activity.findViewById(R.id.scoring_prepare_list_empty) != null);
        assertTrue(calls().contains("mobile/scoring/stopScoring"));
        assertFalse(model().scoring().isStarted());
        assertNull(model().scoring().targetId());
        // Ending scoring must both release the wake lock taken at start and stop the background
        // scoring service.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(RcherzScoringService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        // A new start of the app does not restore the ended session.
        ScoringModel.initialize();
        assertTrue(launch(ScoringApplicationActivity.class).findViewById(R.id.scoring_prepare_list_empty) != null);
    }

    @Test
    public void removeClearAndStopWaitForTheServer() throws Exception
    {
        ScoringApplicationActivity activity = registered();
        // The port is read before stopping so the server can be started again later on the same
        // address the app still uses.
        int port = (Integer) call("port");
        call("stop");
        // Removal fails at the server: the rows stay.
        select(activity, 0).getMenu().performIdentifierAction(R.id.list_menu_delete, 0);
        confirm("Remove the selected archers from scoring?");
        button("Cancel");
        assertEquals(2, rows(activity));
        // After Cancel the failed removal has changed neither the list nor the model.
        assertEquals(2, model().scoring().users.size());
        // An unsaved archer: clear and stop send their confirmation only after the save.
        model().scoring().users.get(0).result().unsaved(true);
        shadowOf(activity).clickMenuItem(R.id.menu_scoring_clear_users);
        confirm("Do you really want to remove all archers?");
        button("Cancel");
        shadowOf(activity).clickMenuItem(R.id.menu_scoring_end_scoring);
        confirm("Do you really want to end scoring?");
        // The wait gives the stop request time to fail; the rows and the started state must be
        // unchanged.
        idle(500);
        assertEquals(2, rows(activity));
        assertTrue(model().scoring().isStarted());
        // start is called on the class with a null receiver, so it is a static method, given the
        // same port as before.
        server = Class.forName("ArcheryServer").getMethod("start", int.class).invoke(null, port);
        button("Retry");
        waitFor(() -> activity.findViewById(R.id.scoring_prepare_list_empty) != null);
        // The restarted server records exactly these two calls in this order: the unsaved result
        // is saved before stopScoring is sent, and the cancelled clear is not sent.
        assertEquals(List.of("mobile/scoring/saveUserDetail", "mobile/scoring/stopScoring"), calls());
        // r101 is Adam's result, the one marked unsaved above.
        assertEquals("r101", params("mobile/scoring/saveUserDetail").get("resultId"));
    }

    @Test
    public void competitionAndArcherPhotosAreUploaded() throws Exception
    {
        ScoringApplicationActivity activity = registered();
        File png = new File(activity.getCacheDir(), "picked.png");
        // A 2048 x 64 PNG in the cache directory serves as the picture picked from the album.
        ImageIO.write(new BufferedImage(2048, 64, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(activity).clickMenuItem(R.id.menu_add_photo);
        // The first click only asks for the CAMERA permission; the source dialog appears only on
        // the second click, after it is granted.
        assertArrayEquals(new String[]{CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        shadowOf(activity).clickMenuItem(R.id.menu_add_photo);
        idle(100);
        button("Album");
        // The album choice is launched through a chooser intent, and the picked file comes back as
        // the result's data Uri.
        ShadowActivity.IntentForResult chooser = started(activity, Intent.ACTION_CHOOSER);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor(() -> hasText(activity.getWindow().getDecorView(), "Photo uploaded successfully"));
        assertEquals("gallery-cup25", params("ajax/upload.photos").get("galleryUUID"));
        // Resized to fit 1024 x 768.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(activity.getCacheDir(), "scoring_competition.jpg").getPath(), bounds);
        // Fitting 2048 x 64 into 1024 x 768 halves both sides, 2048 / 2 = 1024 and 64 / 2 = 32,
        // because the width is the limiting side.
        assertEquals("1024x32", bounds.outWidth + "x" + bounds.outHeight);

        // Boris has no photo: tapping his picture on the result screen takes one with the camera.
        ListView list = activity.findViewById(R.id.scoring_list);
        // Position 1 is Boris, so his detail screen opens with an empty picture.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle(300);
        ImageView image = activity.findViewById(R.id.scoring_item_detail_item_image);
        assertNull(image.getDrawable());
        image.performClick();
        idle(100);
        button("Camera");
        ShadowActivity.IntentForResult camera = started(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // The file is rewritten as 40 x 30 and served under the camera intent's EXTRA_OUTPUT Uri,
        // because the captured picture is read from that Uri.
        shadowOf(activity.getContentResolver()).registerInputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new FileInputStream(png));
        // The result carries no data Intent because a camera capture is delivered through the
        // output Uri.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor(() -> image.getDrawable() != null);
        assertEquals("u102", params("mobile/users/uploadPhoto").get("userId"));
        // Index 1 is Boris, whose user id u102 went with the upload.
        assertTrue(model().scoring().users.get(1).photo().endsWith(".jpg"));
    }

    private ScoringApplicationActivity registered() throws Exception
    {
        // Code tp,CUP25,1(7) registers to target 1 at location 7, whose two archers must appear
        // before any test goes on.
        ScoringApplicationActivity activity = launch(ScoringApplicationActivity.class);
        idle(300);
        enterCode(activity, "tp,CUP25,1(7)");
        waitFor(() -> rows(activity) == 2);
        return activity;
    }

    /** Checks a row as a long press does; the list's action mode opens. */
    private static ActionMode select(ScoringApplicationActivity activity, int position)
    {
        ListView list = activity.findViewById(R.id.scoring_list);
        list.setItemChecked(position, true);
        // setItemChecked opens the action mode but does not return it, so it is read from the
        // ListView's private field.
        return ReflectionHelpers.getField(list, "mChoiceActionMode");
    }

    private void confirm(String message) throws Exception
    {
        // Checking the exact message first makes the test fail when a different dialog is showing,
        // instead of pressing its button.
        assertEquals(message, shadowOf(dialog()).getMessage().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
    }

    /** Clicks the latest dialog's button with that title. */
    private void button(String title) throws Exception
    {
        // The dialog may appear only after a request fails in the background, so the wait repeats
        // until a showing dialog has that button.
        waitFor(() -> dialog() != null && dialog().isShowing() && buttonOf(dialog(), title) != null);
        buttonOf(dialog(), title).performClick();
        idle(100);
    }

    private static View buttonOf(AlertDialog dialog, String title)
    {
        // Positive, negative and neutral buttons are checked in that order; null is returned when
        // none has that text, so waitFor keeps waiting.
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL})
            if (dialog.getButton(which) != null && title.equals(dialog.getButton(which).getText().toString())) return dialog.getButton(which);
        return null;
    }

    private static ShadowActivity.IntentForResult started(Activity activity, String action)
    {
        ShadowActivity.IntentForResult started;
        // Earlier starts, such as the permission or chooser ones, are taken off the queue and
        // dropped until the action matches.
        do started = shadowOf(activity).getNextStartedActivityForResult();
        while (!action.equals(started.intent.getAction()));
        return started;
    }
}
