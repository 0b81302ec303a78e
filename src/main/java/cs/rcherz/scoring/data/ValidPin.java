/*
 * Server reply to a pin check, reduced to its isValid flag.
 */
package cs.rcherz.scoring.data;

import cs.rcherz.data.main.ServerData;

public class ValidPin extends ServerData {
    public boolean isValid() {
        return getBoolean("isValid");
    }
}
