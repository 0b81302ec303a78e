/*
 * Works the scoring list through Robolectric as a user would: pairing with a code, opening an
 * archer's row, tapping an end, pressing keyboard keys and Done, then checking sums, server calls
 * and list marks. Views are found by walking the activity's decor view with collect, which gathers
 * shown views by id, by type or by the object held in a view's tag. find takes the last match, so
 * the screen on top wins. The tests cover saving with debounce and retry, the competition-code
 * lock on older ends, scrolling to the next empty end, set points and winner choice in
 * head-to-head, and positions fetched after a save. The activity field is set by startTarget and
 * read by every helper, so startTarget must run first.
 */
package cs.rcherz.scoring;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cs.rcherz.data.results.ResultEnd;
import cs.rcherz.view.result.ResultEndWidget;
import cs.rcherz.view.result.ResultKeyboardArrowWidget;
import cs.rcherz.view.result.ResultKeyboardKeyWidget;

import static cs.rcherz.scoring.model.ScoringModel.model;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Score an end and save it, set system and head-to-head, positions: through the scoring list. */
public class ScoreEndTest extends AppTestBase
{
    /**
     * Set by startTarget; every view lookup walks this activity's window.
     */
    private Activity activity;

    /** List row, result screen, an end, keyboard keys, Done; saved after the save interval, offline mark cleared. */
    @Test
    public void scoreEndAndSaveIt() throws Exception
    {
        startTarget("tp,CUP25,1(7)");
        openRow(0);
        assertEquals("Adam Novak", text(R.id.scoring_item_detail_username));
        assertEquals(4, widgets(ResultEndWidget.class).size());
        openEnd(2);
        assertEquals(3, widgets(ResultKeyboardArrowWidget.class).size());
        // X, 10 and M give an end sum of 20, so X counts 10 and M nothing; the result total rises
        // to 74, meaning the other ends held 54.
        keys("X", "10", "M");
        assertEquals("20", text(R.id.result_detail_distance_end_sum));
        assertEquals("74", text(R.id.scoring_item_detail_sum));
        // Done closes the result screen, leaving no end widgets. The row shows the new sum with a
        // save-in-progress mark until the save goes out.
        click(R.id.scoring_item_detail_keyboard_key_done);
        assertEquals(0, widgets(ResultEndWidget.class).size());
        assertEquals("74", text(row(0), R.id.scoring_item_sum));
        assertTrue(row(0).findViewById(R.id.scoring_item_save_progress).isShown());
        // Advancing 3000 ms passes the save interval. The save carries r101, savedCount 1 and the
        // days JSON, where the third end widget appears as endIndex 0 of distance 71 with its
        // three arrows.
        advance(3000);
        waitFor(() -> !row(0).findViewById(R.id.scoring_item_save_progress).isShown());
        Map<String, Object> save = params("mobile/scoring/saveUserDetail");
        assertEquals("r101", save.get("resultId"));
        assertEquals("1", save.get("savedCount"));
        assertTrue(((String) save.get("days")).contains("{\"distanceId\":\"71\",\"endIndex\":0,\"arrows\":[{\"index\":0,\"value\":\"X\"},{\"index\":1,\"value\":\"10\"},{\"index\":2,\"value\":\"M\"}]}"));
    }

    /** Keys fill the selected arrow and move on (wrapping), C clears; end, distance and total sums follow. */
    @Test
    public void keysAndSums() throws Exception
    {
        startTarget("tp,CUP25,1(7)");
        openRow(1);
        openEnd(3);
        // Trace: 9 fills arrow 0, X arrow 1 and M arrow 2. The selection wraps to arrow 0, and the
        // key whose value is empty clears it, leaving [, X, M] with an end sum of 10.
        keys("9", "X", "M", "");
        assertEquals("[, X, M]", arrows().toString());
        assertEquals("10", text(R.id.result_detail_distance_end_sum));
        assertEquals("54", text(R.id.scoring_item_detail_sum));
        click(R.id.scoring_item_detail_keyboard_key_done);
        // Reopened, the total field reads 10 and the max-value field counts one X.
        openRow(1);
        assertEquals("10", text(R.id.scoring_item_detail_sum_total));
        assertEquals("X: 1", text(R.id.scoring_item_detail_value_max));
    }

    /** A full end past the lock interval asks the competition code, at the end and again at the keyboard. */
    @Test
    public void lockedEndAsksCompetitionCode() throws Exception
    {
        startTarget("tp,CUP25,1(7)");
        openRow(0);
        // lastEditTime is set 121 s back on every end of the first distance and on the first end
        // of the last one; opening end 2 afterwards still shows the keyboard with no code asked.
        long past = System.currentTimeMillis() - 121000;
        for (ResultEnd end : model().scoring().users.first().result().days().first().distances().first().ends()) end.put("lastEditTime", past);
        model().scoring().users.first().result().days().first().distances().last().ends().first().put("lastEditTime", past);
        openEnd(2);
        assertEquals(3, widgets(ResultKeyboardArrowWidget.class).size());
        click(R.id.scoring_item_detail_keyboard_key_done);
        openRow(0);
        openEnd(0);
        // A wrong code shows the error text and no keyboard. After 4321, each key on the locked
        // end asks again: 1111 leaves [10, 9, X] unchanged, and 4321 lets 1 replace arrow 0. The
        // next key, 2, then goes in with no new dialog, because the latest dialog is still the
        // same one.
        answerCode("1111");
        assertTrue(shown("Wrong competition code"));
        assertEquals(0, widgets(ResultKeyboardArrowWidget.class).size());
        openEnd(0);
        answerCode("4321");
        keys("1");
        answerCode("1111");
        assertEquals("[10, 9, X]", arrows().toString());
        keys("1");
        answerCode("4321");
        AlertDialog asked = dialog();
        keys("2");
        assertEquals(asked, dialog());
        assertEquals("[1, 2, X]", arrows().toString());
    }

    /** Edits within the save interval go in one save; a failed save is retried after the failure interval. */
    @Test
    public void saveIsDebouncedAndRetried() throws Exception
    {
        startTarget("tp,CUP25,1(7)");
        openRow(0);
        openEnd(2);
        // Trace: 9, then 2000 ms, then 8, then 800 ms (2800 ms in all) gives no save. 400 ms more
        // (3200 ms, only 1200 after the last key) gives one save holding both arrows, so the later
        // key did not restart the timer.
        keys("9");
        advance(2000);
        keys("8");
        advance(800);
        assertFalse(calls().contains("mobile/scoring/saveUserDetail"));
        advance(400);
        waitFor(() -> count("mobile/scoring/saveUserDetail") == 1);
        assertTrue(((String) params("mobile/scoring/saveUserDetail").get("days")).contains("[{\"index\":0,\"value\":\"9\"},{\"index\":1,\"value\":\"8\"}"));
        // The server property is pointed at an address the save cannot reach so that the next save
        // fails, then restored before the retry is due.
        String server = System.getProperty("rcherz.server");
        System.setProperty("rcherz.server", "http://127.0.0.1:1");
        keys("7");
        click(R.id.scoring_item_detail_keyboard_key_done);
        advance(3000);
        idle(1000);
        System.setProperty("rcherz.server", server);
        // 3000 + 29000 ms after Done there is still one save and the row keeps its save mark; 1000
        // ms more brings the retry, whose days carry the 7.
        advance(29000);
        idle(300);
        assertEquals(1, count("mobile/scoring/saveUserDetail"));
        assertTrue(row(0).findViewById(R.id.scoring_item_save_progress).isShown());
        advance(1000);
        waitFor(() -> !row(0).findViewById(R.id.scoring_item_save_progress).isShown());
        assertEquals(2, count("mobile/scoring/saveUserDetail"));
        assertTrue(((String) params("mobile/scoring/saveUserDetail").get("days")).contains("\"value\":\"7\""));
    }

    /** The result screen scrolls to the first empty end, after an edit to the next empty one; per archer. */
    @Test
    public void resultScrollsToNextEmptyEnd() throws Exception
    {
        startTarget("tp,CUP25,2(7)");
        openRow(0);
        // End 3 is the first one centred for archer 0; once it is filled, reopening centres end 4,
        // while archer 1 still opens at end 3.
        assertEquals(scrollTo(3), scrollY());
        openEnd(3);
        keys("10", "10", "10");
        click(R.id.scoring_item_detail_keyboard_key_done);
        openRow(0);
        assertEquals(scrollTo(4), scrollY());
        goBack();
        openRow(1);
        assertEquals(scrollTo(3), scrollY());
    }

    /** Set points from the couple's end sums; a won end moves them; the winner switch calls setWinner. */
    @Test
    public void setSystemAndWinner() throws Exception
    {
        startTarget("tp,CUP25,2(7)");
        // Each row reads set points then small sum: row 0 has 2 with 82, row 1 has 4 with 84.
        assertEquals("2 (82) 4 (84)", setPoints());
        openRow(0);
        assertTrue(find(R.id.scoring_result_set_winner).isShown());
        openEnd(3);
        keys("10");
        // A single 10 already takes row 0 from 2 to 4 set points; with the end full the small sum
        // reads 112, 30 above 82.
        assertEquals("4", text(R.id.scoring_item_detail_sum));
        keys("10", "10");
        assertEquals("(112)", text(R.id.scoring_item_detail_sum_small));
        click(R.id.scoring_item_detail_keyboard_key_done);
        // Done raises no dialog here, and only row 0 changes in the list.
        assertEquals(null, shownDialog());
        assertEquals("4 (112) 4 (84)", setPoints());
        openRow(0);
        // The winner switch sends setWinner with r201 and isWinner 1, and the winner mark shows
        // once the call completes.
        click(R.id.scoring_result_set_winner_switch);
        waitFor(() -> count("mobile/v2/scoring/setWinner") > 0);
        waitFor(() -> find(R.id.scoring_item_detail_winner).isShown());
        assertEquals("r201", params("mobile/v2/scoring/setWinner").get("resultId"));
        assertEquals("1", params("mobile/v2/scoring/setWinner").get("isWinner"));
    }

    /** Shoot-off stays out of set points; equal shoot-offs ask for the winner; a new winner unsets the partner. */
    @Test
    public void shootOffTieAsksWinner() throws Exception
    {
        startTarget("tp,CUP25,2(7)");
        openRow(0);
        // End 5 is the shoot-off: X for row 0 and 10 for row 1 leave the set points as before, and
        // because both count 10, Done on the second asks for the winner.
        openEnd(5);
        keys("X");
        click(R.id.scoring_item_detail_keyboard_key_done);
        assertEquals(null, shownDialog());
        openRow(1);
        openEnd(5);
        keys("10");
        click(R.id.scoring_item_detail_keyboard_key_done);
        assertEquals("2 (82) 4 (84)", setPoints());
        AlertDialog choose = shownDialog();
        // The negative button is labelled with the second archer's name; choosing it sends
        // setWinner for r202.
        assertEquals("Eva Horak", choose.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        choose.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> model().scoring().users.second().result().isWinner());
        assertEquals("r202", params("mobile/v2/scoring/setWinner").get("resultId"));
        openRow(0);
        // Making row 0 the winner clears the partner's flag, and row 1 no longer uses the winner
        // background.
        click(R.id.scoring_result_set_winner_switch);
        waitFor(() -> model().scoring().users.first().result().isWinner());
        assertFalse(model().scoring().users.second().result().isWinner());
        goBack();
        assertNotEquals(R.drawable.winner_background_selector, shadowOf(row(1).getBackground()).getCreatedFromResId());
    }

    /** With "Get user position" on, closing a result fetches positions after the pending save; marks show the change. */
    @Test
    public void positionsAfterSave() throws Exception
    {
        startTarget("tp,CUP25,1(7)");
        // Enabled before any row is opened, so closing the first result fetches positions 1 and 2
        // with no change arrows.
        model().settings().updateUserPositionsEnabled(true);
        openRow(0);
        goBack();
        waitFor(() -> count("mobile/scoring/getUsersPositions") > 0);
        waitFor(() -> "1".equals(position(0)) && "2".equals(position(1)));
        assertTrue(row(0).findViewById(R.id.scoring_item_position).isShown());
        assertFalse(row(0).findViewById(R.id.scoring_item_position_change).isShown());
        openRow(1);
        openEnd(2);
        keys("X", "X", "X");
        click(R.id.scoring_item_detail_keyboard_key_done);
        // Closing after an edit does not fetch at once: the count stays 1 until the 3000 ms save
        // runs, and the second fetch directly follows saveUserDetail in the call log.
        idle(300);
        assertEquals(1, count("mobile/scoring/getUsersPositions"));
        advance(3000);
        waitFor(() -> count("mobile/scoring/getUsersPositions") == 2);
        List<String> calls = calls();
        assertEquals("mobile/scoring/saveUserDetail", calls.get(calls.lastIndexOf("mobile/scoring/getUsersPositions") - 1));
        // Three Xs move row 1 ahead: positions swap to 2 and 1, with a down arrow on row 0 and an
        // up arrow on row 1.
        waitFor(() -> "2".equals(position(0)) && "1".equals(position(1)));
        assertEquals(R.drawable.down, change(0));
        assertEquals(R.drawable.up, change(1));
    }

    // ------------------------------------------------------------------ through the screens

    private void startTarget(String code) throws Exception
    {
        activity = launch(ScoringApplicationActivity.class);
        idle(200);
        enterCode(activity, code);
        // Waits until scoring has started and the list has rows; the last idle lets the list
        // finish laying them out before tests read them.
        waitFor(() -> model().scoring().isStarted() && list() != null && list().getAdapter().getCount() > 0);
        idle(200);
    }

    private ListView list()
    {
        return activity.findViewById(R.id.scoring_list);
    }

    private View row(int position)
    {
        // populateItems makes the ListView create its children. position is then used as a child
        // index, which matches the adapter position only while the list starts at its first row.
        shadowOf(list()).populateItems();
        return list().getChildAt(position);
    }

    private String position(int row)
    {
        return text(row(row), R.id.scoring_item_position);
    }

    private int change(int row)
    {
        // Reads the drawable resource the change icon was created from, so that it can be compared
        // with R.drawable.up and down.
        return shadowOf(((android.widget.ImageView) row(row).findViewById(R.id.scoring_item_position_change)).getDrawable()).getCreatedFromResId();
    }

    private String setPoints()
    {
        StringBuilder text = new StringBuilder();
        // Rows are joined by single spaces, each as sum then small sum, for example "2 (82) 4
        // (84)".
        for (int i = 0; i < list().getAdapter().getCount(); i++)
            text.append(i > 0 ? " " : "").append(((TextView) row(i).findViewById(R.id.scoring_item_sum)).getText())
                    .append(" ").append(((TextView) row(i).findViewById(R.id.scoring_item_sum_small)).getText());
        return text.toString();
    }

    private void openRow(int position) throws Exception
    {
        shadowOf(list()).performItemClick(position);
        idle(200);
    }

    private void openEnd(int index) throws Exception
    {
        // Ends are counted in the drawing order of shown end widgets, running across distances.
        widgets(ResultEndWidget.class).get(index).asView().performClick();
        idle(100);
    }

    private void keys(String... values) throws Exception
    {
        for (String value : values)
            for (ResultKeyboardKeyWidget key : widgets(ResultKeyboardKeyWidget.class))
                if (key.value().equals(value)) key.asView().performClick();
        idle(100);
    }

    private List<String> arrows()
    {
        List<String> values = new ArrayList<>();
        for (ResultKeyboardArrowWidget arrow : widgets(ResultKeyboardArrowWidget.class)) values.add(arrow.arrow().value());
        return values;
    }

    /** The latest dialog while it shows, else null. */
    private AlertDialog shownDialog()
    {
        AlertDialog dialog = dialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private int scrollY() throws Exception
    {
        // Advancing 100 ms lets the scroll started on opening finish before the offset is read.
        advance(100);
        return find(R.id.scoring_item_detail_scrollView).getScrollY();
    }

    /** Where the result screen scrolls to centre the end. */
    private int scrollTo(int end)
    {
        View scroll = find(R.id.scoring_item_detail_scrollView);
        // Target offset is the end widget's top relative to the scroll view minus half the view's
        // height.
        return widgets(ResultEndWidget.class).get(end).getTopRelativeTo(scroll) - scroll.getHeight() / 2;
    }

    private void answerCode(String code) throws Exception
    {
        AlertDialog dialog = shownDialog();
        List<EditText> inputs = new ArrayList<>();
        // The code input is the first shown EditText in the dialog's window, found by a type-only
        // walk (id -1).
        collect(dialog.getWindow().getDecorView(), EditText.class, inputs, -1);
        inputs.get(0).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
    }

    private void goBack() throws Exception
    {
        activity.onBackPressed();
        idle(200);
    }

    private boolean shown(String text)
    {
        List<TextView> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), TextView.class, texts, -1);
        for (TextView view : texts) if (view.getText().toString().equals(text)) return true;
        return false;
    }

    private void click(int id) throws Exception
    {
        find(id).performClick();
        idle(100);
    }

    private String text(int id)
    {
        return ((TextView) find(id)).getText().toString();
    }

    /** The last shown view with the id: the one on top (keyboard over result screen over list). */
    private View find(int id)
    {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), View.class, found, id);
        // Throws IndexOutOfBoundsException when no shown view has the id.
        return found.get(found.size() - 1);
    }

    private <T> List<T> widgets(Class<T> type)
    {
        List<T> found = new ArrayList<>();
        // id 0 makes collect test each view's tag, not the view itself, against the type.
        collect(activity.getWindow().getDecorView(), type, found, 0);
        return found;
    }

    /** Shown views with the id (-1: of the type; 0: tagged with a widget of the type), in drawing order. */
    private <T> void collect(View view, Class<T> type, List<T> found, int id)
    {
        // Depth-first, parent before children. Children of a hidden view are still walked but
        // never added, since isShown needs every ancestor visible.
        Object item = id == 0 ? view.getTag() : view;
        if (view.isShown() && type.isInstance(item) && (id <= 0 || view.getId() == id)) found.add(type.cast(item));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found, id);
    }
}
