/*
 * Broadcast receiver that opens ScoringApplicationActivity only when the autoStartOnBoot setting
 * is on.
 */
package cs.rcherz.scoring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cs.rcherz.scoring.model.ScoringModel;

public class ScoringAutoStartReceiver  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ScoringModel.model().settings().autoStartOnBoot()) {
            Intent i = new Intent(context, ScoringApplicationActivity.class);
            // A receiver has no activity task, so starting an activity from its context needs
            // FLAG_ACTIVITY_NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
