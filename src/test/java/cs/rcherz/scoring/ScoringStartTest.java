/*
 * Covers registering to a target by code, starting scoring with archers loaded by an archer code,
 * parsing target codes with and without a location, counting X and 10 arrows, and restoring the
 * list after the model is rebuilt. Rows are compared as one string: row() builds a fresh row view
 * from the adapter and joins name, club, format, target, sum with the optional small sum, and the
 * X and 10 counts with "|". Server behaviour is checked through the recorded params of pairDevice
 * and startScoring and through call counts.
 */
package cs.rcherz.scoring;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import cs.rcherz.data.results.ResultArrow;
import cs.rcherz.data.results.ResultDistance;
import cs.rcherz.scoring.data.ScoringUser;
import cs.rcherz.scoring.model.ScoringModel;
import cs.rcherz.scoring.view.RcherzScoringService;

import static cs.rcherz.scoring.model.ScoringModel.model;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register to a target, start scoring, and the scoring screen. */
public class ScoringStartTest extends AppTestBase
{
    @Test
    public void targetCodeRegistersAndShowsTheTargetsArchers() throws Exception
    {
        ScoringApplicationActivity activity = launch(ScoringApplicationActivity.class);
        idle(300);
        enterCode(activity, "tp,CUP25,1(7)");
        waitFor(() -> rows(activity) == 2);
        Map<String, Object> pair = params("mobile/v2/push/pairDevice");
        // Target number 1 and location 7 are taken from the "1(7)" part of the code.
        assertEquals("1", pair.get("targetNumber"));
        assertEquals("7", pair.get("locationId"));
        assertTrue(pair.containsKey("GCMRegistrationID"));
        // Face descriptions, one ping and one device status report follow registration in the
        // background, so the test waits for them.
        waitFor(() -> count("mobile/formats/describeAllTargetFaces") > 0 && count("mobile/scoring/ping") == 1 && count("mobile/scoring/reportDeviceStatus") == 1);
        View root = activity.getWindow().getDecorView();
        assertEquals("Spring Cup|2025-05-17|Riverside Park|Field A|1", text(root, R.id.scoring_name) + "|" + text(root, R.id.scoring_date) + "|"
                + text(root, R.id.scoring_place) + "|" + text(root, R.id.scoring_shooting_place) + "|" + text(root, R.id.scoring_target_number));
        assertEquals(View.VISIBLE, root.findViewById(R.id.scoring_target_view).getVisibility());
        ListView list = activity.findViewById(R.id.scoring_list);
        // The pictures load asynchronously, so the wait covers the banner, the target icon and the
        // first row's image.
        waitFor(() -> image(root, R.id.image_view) && image(root, R.id.scoring_target_icon) && list.getChildCount() > 0 && image(list.getChildAt(0), R.id.scoring_item_image));
        // Adam's row: sum 54, one X and two 10s.
        assertEquals("Adam Novak|City Archers|70m Round (2x2 ends)|1A|54|X: 1|10: 2", row(activity, 0));
        assertEquals("Boris Kral|Bow Club North|70m Round (2x2 ends)|1B|44|X: 1|10: 2", row(activity, 1));
        // Starting scoring starts the background service and takes a wake lock that stays held.
        assertEquals(RcherzScoringService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Another target from the scoring screen's Add archer shows its number and archers.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_add_archer));
        enterCode(activity, "tp,CUP25,2(7)");
        waitFor(() -> "2".equals(text(root, R.id.scoring_target_number)));
        // The second target's two archers are added to the first target's two, 2 + 2 = 4 rows.
        assertEquals(4, rows(activity));
    }

    @Test
    public void startButtonStartsScoringWithTheLoadedArchers() throws Exception
    {
        ScoringApplicationActivity activity = launch(ScoringApplicationActivity.class);
        idle(300);
        enterCodeByKeyboard(activity, "ARCHER-103");
        // The archer code loads exactly one archer into the prepare grid before start.
        waitFor(() -> ((AbsListView) activity.findViewById(R.id.scoring_prepare_grid)).getCount() == 1);
        activity.findViewById(R.id.scoring_prepare_button_start).performClick();
        waitFor(() -> rows(activity) == 1);
        // startScoring carries the loaded archers' result ids as a JSON array string.
        assertEquals("[\"r103\"]", params("mobile/scoring/startScoring").get("resultIds"));
        assertEquals("Cyril Dvorak|City Archers|50m Short|3A|28|10: 1|9: 2", row(activity, 0));
        // Pull-to-refresh and both sync menu items ask the server for pending commands.
        SwipeRefreshLayout pull = activity.findViewById(R.id.scoring_list_pull);
        pull.setRefreshing(true);
        // The refresh listener is read from the private mListener field and called as a swipe
        // would; setRefreshing(true) comes first so the wait sees it turn off when the refresh
        // ends.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        waitFor(() -> !pull.isRefreshing());
        shadowOf(activity).clickMenuItem(R.id.menu_push_sync);
        shadowOf(activity).clickMenuItem(R.id.menu_push_sync_load_users);
        // Pull-to-refresh and menu_push_sync each ask for pending messages, 2 calls in all, and
        // the load-users item makes 1 call.
        waitFor(() -> count("mobile/push/getPendingLoadUsers") == 1 && count("mobile/push/getPendingMessages") == 2);
    }

    @Test
    public void targetCodeIsParsedWithAndWithoutLocation() throws Exception
    {
        model().scoring().registerToTarget("tp,CUP25,3");
        waitFor(() -> model().scoring().isStarted());
        // With no brackets in the code, locationId is sent empty, giving "3|".
        assertEquals("3|", pair());
        assertEquals("3", model().scoring().targetId());
        model().scoring().registerToTarget("tp,CUP25,2(7)");
        waitFor(() -> "2".equals(model().scoring().targetId()));
        assertEquals("2|7", pair());
        // Archers from both registrations stay in the same list.
        assertEquals(3, model().scoring().users.size());
    }

    @Test
    public void maxAndAlmostMaxAreCountedAcrossDistances() throws Exception
    {
        ScoringApplicationActivity activity = launch(ScoringApplicationActivity.class);
        model().scoring().registerToTarget("tp,CUP25,1(7)");
        waitFor(() -> rows(activity) == 2);
        // The X ring is the face's top ring and counts with the 10s, as its value is 10.
        ScoringUser adam = model().scoring().users.get(0), boris = model().scoring().users.get(1);
        String[] values = {"X", "X", "10"};
        // Adam's first end of distance 1 becomes X, X, 10 by arrow index: X goes from 1 to 3, and
        // the 10 count from 2 to 5 because both X arrows count with the 10s.
        for (ResultArrow arrow : distance(adam, 1).ends().get(0).arrows()) arrow.value(values[arrow.arrowIndex()]);
        assertEquals("Adam Novak|City Archers|70m Round (2x2 ends)|1A|54|X: 3|10: 5", row(activity, 0));
        // Distances on different faces have no common rings: the counts are hidden.
        distance(boris, 1).put("targetFaceId", "f80");
        assertEquals(View.GONE, rowView(activity, 1).findViewById(R.id.scoring_item_max_almost_max).getVisibility());
        // A shoot-off distance is left out.
        distance(boris, 1).put("id", "1");
        distance(boris, 0).ends().get(1).arrows().get(2).value("X");
        assertEquals("Boris Kral|Bow Club North|70m Round (2x2 ends)|1B|44|X: 2|10: 3", row(activity, 1));
    }

    @Test
    public void scoringListIsRestoredFromSettings() throws Exception
    {
        model().scoring().registerToTarget("tp,CUP25,2(7)");
        waitFor(() -> model().scoring().users.size() == 2);
        // initialize() rebuilds the model from the saved settings, as a new start of the app
        // would.
        ScoringModel.initialize();
        ScoringApplicationActivity activity = launch(ScoringApplicationActivity.class);
        waitFor(() -> rows(activity) == 2);
        assertEquals("2", text(activity.getWindow().getDecorView(), R.id.scoring_target_number));
        // Set format: set points first, the total in brackets.
        assertEquals("Dana Mala|Bow Club North|Recurve Match (sets)|2A|2 (82)|X: 0|10: 2", row(activity, 0));
        assertEquals("Eva Horak|City Archers|Recurve Match (sets)|2B|4 (84)|X: 0|10: 3", row(activity, 1));
    }

    private static ResultDistance distance(ScoringUser user, int index)
    {
        // Only the first day's distances are read.
        return user.result().days().get(0).distances().get(index);
    }

    private static View rowView(ScoringApplicationActivity activity, int index)
    {
        ListView list = activity.findViewById(R.id.scoring_list);
        // A new row view is built from the adapter each time, so the check sees the current model
        // data without waiting for the list to redraw.
        return list.getAdapter().getView(index, null, list);
    }

    private static String row(ScoringApplicationActivity activity, int index)
    {
        View row = rowView(activity, index);
        // The small sum is appended after a space only when it is visible, giving for example "2
        // (82)" for a set format.
        String small = row.findViewById(R.id.scoring_item_sum_small).getVisibility() == View.VISIBLE ? " " + text(row, R.id.scoring_item_sum_small) : "";
        return text(row, R.id.scoring_item_name) + "|" + text(row, R.id.scoring_item_club) + "|" + text(row, R.id.scoring_item_format) + "|"
                + text(row, R.id.scoring_item_target) + "|" + text(row, R.id.scoring_item_sum) + small + "|"
                + text(row, R.id.scoring_item_max_value) + "|" + text(row, R.id.scoring_item_almost_max_value);
    }

    private static boolean image(View root, int id)
    {
        return ((ImageView) root.findViewById(id)).getDrawable() != null;
    }

    private String pair() throws Exception
    {
        // Joins the target number and location id that pairDevice sent, with "|" between them.
        return params("mobile/v2/push/pairDevice").get("targetNumber") + "|" + params("mobile/v2/push/pairDevice").get("locationId");
    }}
