// Plain stand-in for Amazon Device Messaging, written from its callers (not served, and only an
// Amazon build uses it): no ADM service is on this device, so registering does nothing.
package com.amazon.device.messaging;

import android.content.Context;

public class ADM {

    public ADM(Context context) {
    }

    /**
     * Null: this device never registered.
     */
    public String getRegistrationId() {
        return null;
    }

    /**
     * Does nothing, so no id arrives; Amazon's ADM starts registration and delivers the id later.
     */
    public void startRegister() {
    }

    public void startUnregister() {
    }
}
