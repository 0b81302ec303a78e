/*
 * Reads the "positions" array as UserPosition items, calling createList anew on each call.
 */
package cs.rcherz.scoring.data;

import cs.rcherz.data.main.ServerData;

import java.util.List;

public class UserPositions extends ServerData {
    public List<UserPosition> positions() {
        return createList("positions", UserPosition.class);
    }
}
