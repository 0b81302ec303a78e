/*
 * Picks the push provider per build: Amazon builds use ADM through RcherzADMManager, and all
 * others use Firebase through RcherzFCMManager. Each public method branches on
 * model().isAmazonBuild() in the same way. Both providers deliver messages to onGCMReceive, which
 * reads the command, argument and message id from the intent and hands them to the model.
 */
package cs.rcherz.push;

import android.content.Context;
import android.content.Intent;

import cs.android.viewbase.CSContextController;
import cs.java.lang.CSLang;

import static cs.rcherz.model.main.RcherzModel.model;

public class RcherzPushManager {

    public static final String COMMAND = "command";
    public static final String ARGUMENT = "argument";

    public static void registerPush(CSContextController activity) {
        if (model().isAmazonBuild()) {
            RcherzADMManager.register(activity);
        } else {
            RcherzFCMManager.register();
        }
    }

    public static String registrationId() {
        if (model().isAmazonBuild()) {
            return RcherzADMManager.registrationId();
        } else {
            return RcherzFCMManager.registrationId();
        }
    }

    public static String registrationIdName() {
        if (model().isAmazonBuild()) {
            return RcherzADMManager.REGISTRATION_ID_NAME;
        } else {
            return RcherzFCMManager.REGISTRATION_ID_NAME;
        }
    }

    public static void reRegister(CSContextController activity) {
        if (model().isAmazonBuild()) {
            // Unregistering is asynchronous, so registering again starts from its callback,
            // ADMMessageHandler.onUnregistered, once the old id is gone.
            RcherzADMManager.unRegister(activity);
        } else {
            RcherzFCMManager.reRegister();
        }
    }

    /**
     * source is the provider's id name and is used only in the log line. A missing extra reaches
     * the model as null, because getStringExtra returns null for absent keys.
     */
    static void onGCMReceive(String source, Context context, Intent intent) {
        String command = intent.getStringExtra(COMMAND);
        String argument = intent.getStringExtra(ARGUMENT);
        String pushMessageId = intent.getStringExtra("pushMessageId");
        CSLang.info("onPushMessageReceived", source, "id", pushMessageId, COMMAND, command, ARGUMENT, argument);
        model().onCommandReceived(command, argument, pushMessageId, context);
    }
}
