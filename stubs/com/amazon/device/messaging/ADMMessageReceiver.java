// Plain stand-in for Amazon Device Messaging, written from its callers (not served, and only an
// Amazon build uses it): hands a received broadcast on to its handler service.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {

    private final Class<? extends ADMMessageHandlerBase> _handler;

    public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handler) {
        _handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClass(context, _handler));
    }
}
