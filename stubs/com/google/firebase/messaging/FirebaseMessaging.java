// Plain stand-in for Firebase Cloud Messaging's client, written from its callers (push servers that
// command devices can't be had here): no push service answers, so no token is ever had.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IOException("No push service here"));
    }

    /**
     * Done at once: there is no token to delete.
     */
    public Task<Void> deleteToken() {
        return Tasks.forResult(null);
    }
}
