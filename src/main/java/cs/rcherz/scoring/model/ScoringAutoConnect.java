/*
 * Watches network reachability during a scoring session and, while the connection is down, keeps
 * retrying the wifi connection on a timer until it returns. A disconnect schedules a single
 * pending retry, and each retry that finds no network counts the try, reconnects and schedules the
 * next one. A connect event cancels the pending retry. It runs only while the auto-reconnect
 * setting is on and Scoring has a competition.
 */
package cs.rcherz.scoring.model;

import android.content.Context;
import android.net.wifi.WifiManager;

import cs.android.lang.CSDoLater;
import cs.android.util.CSReachability;
import cs.android.viewbase.CSContextController;

import static cs.java.lang.CSLang.*;
import static cs.rcherz.scoring.model.ScoringModel.model;

public class ScoringAutoConnect extends CSContextController {

    private final CSReachability _reachability;
    private final WifiManager _manager;
    private Scoring _scoring;
    private CSDoLater _reconnectLater;
    /**
     * Counts tries since the last recovery; it is reset only when a retry finds the network
     * connected.
     */
    private int _reconnectCount;

    ScoringAutoConnect(Scoring scoring) {
        _reachability = new CSReachability();
        _manager = service(Context.WIFI_SERVICE, WifiManager.class);
        _scoring = scoring;
        _reachability.onConnected(reachability -> onNetworkConnected());
        _reachability.onDisconnected(reachability -> onNetworkDisconnected());
        if (model().settings().autoReconnectEnabled() && _scoring.isStarted()) {
            start();
        }
    }

    private void onNetworkConnected() {
        info("ScoringAutoConnect", "onNetworkConnected");
        if (is(_reconnectLater)) {
            stopReconnect();
        }
    }

    private void stopReconnect() {
        _reconnectLater.stop();
        _reconnectLater = null;
        info("ScoringAutoConnect", "stopReconnect");
    }

    private void onNetworkDisconnected() {
        info("ScoringAutoConnect", "onNetworkDisconnected");
        reconnectLater();
    }

    /**
     * The null guard keeps at most one retry pending. The callback clears the field before
     * scheduling again, otherwise the recursive call would be skipped.
     */
    private void reconnectLater() {
        if (no(_reconnectLater)) {
            info("ScoringAutoConnect", "reconnectLater", model().settings().autoReconnectIntervalSeconds());
            _reconnectLater = doLater(model().settings().autoReconnectIntervalSeconds() * 1000, () -> {
                _reconnectLater = null;
                if (isNetworkConnected()) {
                    info("ScoringAutoConnect", "reconnectLater", "done after ", _reconnectCount, "tries");
                    _reconnectCount = 0;
                    return;
                }
                _reconnectCount++;
                info("ScoringAutoConnect", "reconnectLater", "reconnectCount", _reconnectCount);
                reconnect();
                reconnectLater();

            });
        }
    }

    /**
     * The count is raised before this call, so tries 1 to 4 disconnect and reconnect, and try 5
     * turns wifi off and back on after 5000 ms.
     */
    private void reconnect() {
        // Every fifth try restarts the wifi adapter, otherwise only reconnects
        if (_reconnectCount % 5 == 0) {
            _manager.setWifiEnabled(false);
            info("ScoringAutoConnect", "reconnect", "setWifiEnabled", false);
            doLater(5000, () -> {
                _manager.setWifiEnabled(true);
                info("ScoringAutoConnect", "reconnect", "setWifiEnabled", true);
            });
        } else {
            _manager.disconnect();
            _manager.reconnect();
            info("ScoringAutoConnect", "reconnect", "disconnect & reconnect");
        }
    }

    /**
     * Persists the setting, which takes effect at once only while scoring is started; otherwise
     * onStartScoring applies it later.
     */
    public void enabled(boolean value) {
        model().settings().autoReconnectEnabled(value);
        if (_scoring.isStarted()) {
            if (value) {
                start();
            } else {
                stop();
            }
        }
    }

    private void start() {
        info("ScoringAutoConnect", "start");
        _reachability.start();
        if (!isNetworkConnected()) {
            reconnectLater();
        }
    }

    void onStartScoring() {
        if (model().settings().autoReconnectEnabled()) {
            start();
        }
    }

    void onStopScoring() {
        if (model().settings().autoReconnectEnabled()) {
            stop();
        }
    }

    private void stop() {
        info("ScoringAutoConnect", "stop");
        _reachability.stop();
        if (is(_reconnectLater)) {
            stopReconnect();
        }
    }
}
