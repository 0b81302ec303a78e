// Plain stand-in for Amazon Device Messaging, written from its callers (not served, and only an
// Amazon build uses it): the service that hears registration changes and messages.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

    protected ADMMessageHandlerBase(String name) {
        super(name);
    }

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    protected abstract void onRegistrationError(String error);

    protected abstract void onMessage(Intent intent);

    /**
     * Every intent handed on by ADMMessageReceiver is a message.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Registration hooks never run here, unlike in ADM.
        onMessage(intent);
    }
}
