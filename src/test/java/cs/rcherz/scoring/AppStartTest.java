package cs.rcherz.scoring;

import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J1: the launcher activity, created from the manifest, opens the prepare screen with its code dialog. */
public class AppStartTest extends AppTestBase
{
    @Test
    public void launcherOpensPrepareScreenWithCodeDialog() throws Exception
    {
        ScoringApplicationActivity activity = launch(ScoringApplicationActivity.class);
        idle(300);
        assertTrue(activity.getApplication() instanceof ScoringAndroidApplication);
        assertEquals("Add archers for scoring", ((TextView) activity.findViewById(R.id.scoring_prepare_list_empty)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.scoring_prepare_app_version)).getText().toString().contains("1.0"));
        assertNotNull(activity.findViewById(R.id.scoring_code_dialog_entered_code));
    }
}
