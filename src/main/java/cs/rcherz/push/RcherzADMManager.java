/*
 * Tracks this device's Amazon Device Messaging registration id and keeps memory, stored settings
 * and the server in step. register and unRegister first check isADMAvailable and then start the
 * asynchronous platform calls. The results come back through ADMMessageHandler, which calls
 * updateRegistrationId or unregisterRegistrationId.
 */
package cs.rcherz.push;

import com.amazon.device.messaging.ADM;

import cs.android.model.CSSettings;
import cs.android.viewbase.CSContextController;
import cs.java.lang.CSLang;

import static cs.rcherz.model.main.RcherzModel.model;

public class RcherzADMManager {

    static final String REGISTRATION_ID_NAME = "ADMRegistrationID";

    static void register(CSContextController controller) {
        if (!isADMAvailable()) {
            return;
        }

        ADM adm = new ADM(controller);
        // An id the platform already holds is sent to settings and server at once; otherwise the
        // new id arrives later through onRegistered.
        if (adm.getRegistrationId() == null) {
            adm.startRegister();
        } else {
            updateRegistrationId(adm.getRegistrationId());
        }
    }

    static void updateRegistrationId(String registrationId) {
        _registrationId = registrationId;
        CSLang.info("onADMRegistrationIdRegistered", registrationId);
        CSSettings.get().save(REGISTRATION_ID_NAME, registrationId);
        model().server().pushRegister(REGISTRATION_ID_NAME, registrationId, true);
    }

    public static void unRegister(CSContextController controller) {
        if (!isADMAvailable()) {
            return;
        }

        new ADM(controller).startUnregister();
    }

    public static String registrationId() {
        return _registrationId;
    }
    private static String _registrationId;

    public static void unregisterRegistrationId(String registrationId) {
        _registrationId = null;
        CSLang.info("onADMRegistrationIdUnregistered", registrationId);
        CSSettings.get().clear(REGISTRATION_ID_NAME);
        model().server().pushRegister(REGISTRATION_ID_NAME, registrationId, false);
    }

    public static boolean isADMAvailable() {
        boolean isADMAvailable;
        try {
            // Probing by class name avoids touching ADM types on devices where the Amazon library
            // is absent.
            Class.forName("com.amazon.device.messaging.ADM");
            isADMAvailable = true;
        } catch (ClassNotFoundException e) {
            isADMAvailable = false;
        }
        return isADMAvailable;
    }
}
