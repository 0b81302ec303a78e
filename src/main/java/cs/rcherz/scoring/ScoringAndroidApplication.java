/*
 * Starts the scoring app: after the base class starts, it initializes ScoringModel, installs a VM
 * StrictMode policy and creates a notification channel.
 */
package cs.rcherz.scoring;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import cs.rcherz.RcherzAndroidApplicationBase;
import cs.rcherz.scoring.model.ScoringModel;

public class ScoringAndroidApplication extends RcherzAndroidApplicationBase {

    public ScoringAndroidApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ScoringModel.initialize();

        // The builder has no checks enabled, so this replaces any earlier VM policy with one that
        // detects nothing.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // create notification channel for up-to-date android version
        createNotificationChannel();
    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android 8.0 (API 26); older versions skip this
        // step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                CharSequence name = getApplicationInfo().loadLabel(getPackageManager());
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // Repeating this id on a later launch does not add a second channel.
                NotificationChannel channel = new NotificationChannel("rcherz_scoring_notifications", name, importance);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
