/*
 * Runs as the Amazon Device Messaging service and routes each platform callback. Registration and
 * unregistration go to RcherzADMManager, and incoming messages go to
 * RcherzPushManager.onGCMReceive tagged with the ADM id name. The nested receiver binds the
 * platform broadcasts to this handler class.
 */
package cs.rcherz.push;

import android.content.Intent;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

import cs.java.lang.CSLang;

public class ADMMessageHandler extends ADMMessageHandlerBase {

    public ADMMessageHandler() {
        super(ADMMessageHandler.class.getName());
    }

    @Override
    protected void onRegistered(String registrationId) {
        RcherzADMManager.updateRegistrationId(registrationId);
    }

    @Override
    protected void onUnregistered(String registrationId) {
        RcherzADMManager.unregisterRegistrationId(registrationId);
        new ADM(this).startRegister();
    }

    @Override
    protected void onRegistrationError(String error) {
        // The error is only logged; nothing here starts registration again.
        CSLang.error("onADMRegistrationIdError", error);
    }

    @Override
    protected void onMessage(Intent intent) {
        RcherzPushManager.onGCMReceive(RcherzADMManager.REGISTRATION_ID_NAME, this, intent);
    }

    public static class RcherzADMReceiver extends ADMMessageReceiver {
        
        public RcherzADMReceiver() {
            super(ADMMessageHandler.class);
        }
    }
}
