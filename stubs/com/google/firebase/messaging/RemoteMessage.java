// Plain stand-in for Firebase Cloud Messaging's client, written from its callers (push servers that
// command devices can't be had here): a push message carrying its data as a Bundle.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

public class RemoteMessage {

    private final Bundle _data;

    public RemoteMessage(Bundle data) {
        _data = data;
    }

    /**
     * An intent holding the message data as extras.
     */
    public Intent toIntent() {
        return new Intent().putExtras(_data);
    }
}
