/*
 * Scoring activity whose window gets the keyguard dialog type before the base activity's onCreate
 * runs.
 */
package cs.rcherz.scoring;

import android.os.Bundle;
import android.view.WindowManager;

import cs.rcherz.scoring.view.ScoringActivity;

public class ScoringApplicationActivity extends ScoringActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        super.onCreate(savedInstanceState);
    }
}
