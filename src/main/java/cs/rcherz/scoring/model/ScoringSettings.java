/*
 * Typed getters and setters over the key-value store inherited from CSSettings, one private key
 * constant per preference. Each getter loads its key with a default, and each same-named setter
 * saves under that key. The two save-timer getters raise any stored value below 1 to 1. The
 * reconnect interval is kept as a string and parsed back to an int on every read.
 */
package cs.rcherz.scoring.model;

import cs.android.model.CSSettings;

import static cs.java.lang.CSLang.asInt;
import static cs.java.lang.CSLang.asString;

public class ScoringSettings extends CSSettings {
    private static final String SETTING_SCORING_PING_INTERVAL = "setting_scoring_ping_interval";
    private static final String SETTING_SCORING_SAVE_TIMER = "setting_scoring_save_timer_delay";
    private static final String SETTING_SCORING_SAVE_TIMER_AFTER_FAILURE = "setting_scoring_save_timer_delay_after_failure";
    private static final String SETTING_SCORING_AUTO_START = "scoring_auto_start_enabled";
    private static final String SETTING_AUTO_CONNECT_RECONNECT_INTERVAL = "ScoringAutoConnectReconnectIntervalSeconds";
    private static final String SETTING_AUTO_CONNECT_ENABLED = "ScoringAutoConnectEnabled";
    private static final String SETTING_BACKGROUND_PROTECT_MODE = "is_background_protect_mode";
    private static final String SETTING_UPDATE_USER_POSITIONS_ENABLED = "scoring_update_user_positions_enabled";

    /**
     * Package-private, so instances can only be created from within cs.rcherz.scoring.model.
     */
    ScoringSettings() {
    }

    public int pingIntervalSec() {
        // Falls back to 120 seconds while nothing has been saved under this key.
        return loadInteger(SETTING_SCORING_PING_INTERVAL, 120);
    }

    public void pingIntervalSec(int value) {
        save(SETTING_SCORING_PING_INTERVAL, value);
    }

    public int saveTimerIntervalSec() {
        // Defaults to 3 seconds. A stored 0 or -5 is returned as 1 by the check below, and a
        // stored 3 comes back unchanged, so callers never get an interval below one second.
        int seconds = loadInteger(SETTING_SCORING_SAVE_TIMER, 3);
        if (seconds < 1)
            return 1;
        return seconds;
    }

    public void saveTimerIntervalSec(int value) {
        save(SETTING_SCORING_SAVE_TIMER, value);
    }

    public int saveTimerIntervalAfterFailureSec() {
        // Same clamp as the normal save timer, but with a default of 30 seconds, e.g. a stored 0
        // reads back as 1.
        int seconds = loadInteger(SETTING_SCORING_SAVE_TIMER_AFTER_FAILURE, 30);
        if (seconds < 1)
            return 1;
        return seconds;
    }

    public void saveTimerIntervalAfterFailureSec(int value) {
        save(SETTING_SCORING_SAVE_TIMER_AFTER_FAILURE, value);
    }

    public boolean autoStartOnBoot() {
        return loadBoolean(SETTING_SCORING_AUTO_START);
    }

    public void autoStartOnBoot(boolean value) {
        save(SETTING_SCORING_AUTO_START, value);
    }

    public int autoReconnectIntervalSeconds() {
        // Stored as text with a "300" default, so an unset value reads as 300 seconds. The setter
        // below writes asString(value), which keeps reader and writer on the same string format.
        return asInt(loadString(SETTING_AUTO_CONNECT_RECONNECT_INTERVAL, "300"));
    }

    public void autoReconnectIntervalSeconds(int value) {
        save(SETTING_AUTO_CONNECT_RECONNECT_INTERVAL, asString(value));
    }

    public boolean autoReconnectEnabled() {
        return loadBoolean(SETTING_AUTO_CONNECT_ENABLED);
    }

    public void autoReconnectEnabled(boolean value) {
        save(SETTING_AUTO_CONNECT_ENABLED, value);
    }

    public boolean backgroundProtect() {
        // Defaults to true, so protect mode stays on until false is saved explicitly.
        return loadBoolean(SETTING_BACKGROUND_PROTECT_MODE, true);
    }

    public void backgroundProtectMode(Boolean value) {
        save(SETTING_BACKGROUND_PROTECT_MODE, value);
    }

    public boolean updateUserPositionsEnabled(){
        // Off unless it has been explicitly enabled.
        return loadBoolean(SETTING_UPDATE_USER_POSITIONS_ENABLED, false);
    }

    public void updateUserPositionsEnabled(Boolean value){
        save(SETTING_UPDATE_USER_POSITIONS_ENABLED, value);
    }
}
