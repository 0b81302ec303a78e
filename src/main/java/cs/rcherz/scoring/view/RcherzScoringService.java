/*
 * Puts the service into the foreground with an ongoing notification as soon as it is created or
 * started, and returns START_STICKY so the system recreates it after killing it. The started flag
 * makes startForeground run only once per instance, whichever of onCreate and onStartCommand runs
 * first. The notification title is read from the scoring model's current competition when the
 * notification is built, and this code never rebuilds it afterwards.
 */
package cs.rcherz.scoring.view;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import cs.rcherz.scoring.R;
import cs.rcherz.scoring.ScoringApplicationActivity;
import cs.rcherz.scoring.data.ScoringCompetition;

import static cs.rcherz.scoring.model.ScoringModel.model;

/*
    Foreground service with an ongoing notification showing the current competition name,
    keeping the application alive while scoring.
 */

public class RcherzScoringService extends Service {
    /**
     * Notification channel id. From Android 8 onward a notification is only shown on a channel
     * that has been registered with this id.
     */
    public static final String NOTIFICATIONS_CHANNEL = "rcherz_scoring_notifications";
    private static final int NOTIFICATION_ID = 647823165;
    /**
     * Guards against calling startForeground a second time when both lifecycle callbacks run on
     * the same instance.
     */
    private boolean started = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (!started) {
            started = true;
            startForeground(NOTIFICATION_ID, notification());
        }
        // With START_STICKY the system may restart the service after killing it and call this
        // method again, possibly with a null intent.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!started) {
            started = true;
            startForeground(NOTIFICATION_ID, notification());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs through start requests.
        return null;
    }

    private Notification notification() {
        // Tapping the notification opens ScoringApplicationActivity. FLAG_IMMUTABLE is added on
        // API 23 and above, where it exists. Being ongoing and not auto-cancelled, the
        // notification stays in place while the service runs.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, NOTIFICATIONS_CHANNEL)
                        .setSmallIcon(R.drawable.rcherz)
                        .setContentIntent(PendingIntent.getActivity(this, 0,
                                new Intent(this, ScoringApplicationActivity.class), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0))
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Without a current competition the notification is built with no title at all.
        if (competition() != null) builder.setContentTitle(competition().competitionName());
        return builder.build();
    }

    private ScoringCompetition competition() {
        return model().scoring().competition();
    }
}
