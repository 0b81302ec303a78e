/*
 * Server push message read through the command, argument and pushMessageId keys that onGCMReceive
 * also reads from intents.
 */
package cs.rcherz.scoring.data;

import cs.rcherz.data.main.ServerData;

public class PushMessage extends ServerData {

    public String argument() {
        return getString("argument");
    }

    public String command() {
        return getString("command");
    }

    public String pushMessageId() {
        return getString("pushMessageId");
    }
}
