// Stand-in for the maker's cs.android framework: written from its callers in src/main/java.
package cs.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import cs.android.CSAndroidApplication;
import cs.java.callback.CSRunWith;
import cs.java.lang.CSLang;

/**
 * Reports connectivity changes between start() and stop(), once per change.
 */
public class CSReachability
{
    private CSRunWith<CSReachability> _onConnected, _onDisconnected;
    private Boolean _connected;
    private final BroadcastReceiver _receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            update();
        }
    };
    private boolean _started;

    public CSReachability onConnected(CSRunWith<CSReachability> run)
    {
        _onConnected = run;
        return this;
    }

    public CSReachability onDisconnected(CSRunWith<CSReachability> run)
    {
        _onDisconnected = run;
        return this;
    }

    @SuppressWarnings("deprecation")
    public void start()
    {
        if (_started) return;
        _started = true;
        _connected = null;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        Context context = CSAndroidApplication.instance();
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(_receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else context.registerReceiver(_receiver, filter);
        update();
    }

    public void stop()
    {
        if (!_started) return;
        _started = false;
        CSAndroidApplication.instance().unregisterReceiver(_receiver);
    }

    private void update()
    {
        boolean connected = CSLang.isNetworkConnected();
        if (!_started || Boolean.valueOf(connected).equals(_connected)) return;
        _connected = connected;
        CSLang.run(connected ? _onConnected : _onDisconnected, this);
    }
}
