/*
 * Manages the Firebase Cloud Messaging token and receives its messages. A token from register's
 * success callback or from onNewToken is kept in _token, saved in settings and sent to the server
 * under the GCM id name. reRegister deletes the token and sets _token back to the text "null"
 * until a new one arrives. Each incoming message becomes an Intent passed to
 * RcherzPushManager.onGCMReceive.
 */
package cs.rcherz.push;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cs.android.model.CSSettings;
import cs.java.lang.CSLang;

import static cs.rcherz.model.main.RcherzModel.model;

public class RcherzFCMManager extends FirebaseMessagingService {

    static final String REGISTRATION_ID_NAME = "GCMRegistrationID";

    public static void reRegister() {
        FirebaseMessaging.getInstance().deleteToken();
        _token = "null";
    }

    public static String registrationId() {
        return _token;
    }

    private static String _token = "null";

    public static void register() {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
            CSLang.info("Firebase FCM token: ", token);
            _token = token;

            CSSettings.get().save(REGISTRATION_ID_NAME, token);
            model().server().pushRegister(REGISTRATION_ID_NAME, token, true);
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Handling goes through CSLang.doLater instead of running inside the callback.
        CSLang.doLater(() -> {
            Intent intent = remoteMessage.toIntent();
            RcherzPushManager.onGCMReceive(REGISTRATION_ID_NAME, this, intent);
        });
    }

    @Override
    public void onNewToken(String token) {
        CSLang.info("Refreshed token: ", token);
        _token = token;
        CSSettings.get().save(REGISTRATION_ID_NAME, token);
        model().server().pushRegister(REGISTRATION_ID_NAME, token, true);
    }
}
