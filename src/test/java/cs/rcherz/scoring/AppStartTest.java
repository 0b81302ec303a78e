package cs.rcherz.scoring;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The launcher activity opens the prepare screen with its code dialog, or the scoring screen once a session is started. */
public class AppStartTest extends AppTestBase
{
    @Test
    public void launcherOpensPrepareScreenWithCodeDialog() throws Exception
    {
        ScoringApplicationActivity activity = launch(ScoringApplicationActivity.class);
        // Lets the start-up work and the code dialog settle before views are looked up.
        idle(300);
        assertTrue(activity.getApplication() instanceof ScoringAndroidApplication);
        assertEquals("Add archers for scoring", ((TextView) activity.findViewById(R.id.scoring_prepare_list_empty)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.scoring_prepare_app_version)).getText().toString().contains("1.0"));
        assertNotNull(activity.findViewById(R.id.scoring_code_dialog_entered_code));
        // The no-internet menu item stays hidden while the server answers.
        assertFalse(((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(R.id.menu_system_no_internet).isVisible());

        // Once a session is started (here by registering to a target), a new launch opens the scoring screen.
        enterCodeByKeyboard(activity, "tp,CUP25,1(7)");
        // Waiting for the scoring list makes sure the registration reply has arrived before the
        // relaunch.
        waitFor(() -> activity.findViewById(R.id.scoring_list) != null);
        ScoringApplicationActivity again = launch(ScoringApplicationActivity.class);
        idle(300);
        // The prepare grid is absent, so the second launch went straight to scoring.
        assertNull(again.findViewById(R.id.scoring_prepare_grid));
        assertEquals("Spring Cup", ((TextView) again.findViewById(R.id.scoring_name)).getText().toString());
    }
}
