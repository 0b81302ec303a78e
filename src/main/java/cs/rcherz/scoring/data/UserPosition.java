/*
 * Server data pairing a result id with its position, both read as strings.
 */
package cs.rcherz.scoring.data;

import cs.rcherz.data.main.ServerData;

public class UserPosition extends ServerData {
    public String resultId() {
        return getString("resultId");
    }

    public String position() {
        return getString("position");
    }
}
