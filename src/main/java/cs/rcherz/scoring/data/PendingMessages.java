/*
 * ListDataBase of PushMessage items under the "pendingMessages" key; invoke returns a new empty
 * PushMessage.
 */
package cs.rcherz.scoring.data;

import cs.rcherz.data.common.ListDataBase;

public class PendingMessages extends ListDataBase<PushMessage> {
    public PendingMessages() {
        super("pendingMessages");
    }

    @Override
    public PushMessage invoke() {
        return new PushMessage();
    }
}
