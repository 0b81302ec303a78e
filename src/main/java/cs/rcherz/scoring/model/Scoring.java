/*
 * Holds one device's scoring session: the competition, the target id and the archer list, all kept
 * in settings so that initialize can resume the session after a restart. The start or
 * registerToTarget calls get a competition from the server and run onStartScoring, which persists
 * state, starts the periodic ping and battery reports, starts auto-reconnect and takes wake and
 * wifi locks; onStopped, reached through stop, undoes these. Edits go through onUserDataUpdated,
 * which recomputes set points and arms a delayed server save; stop, clear and removeUsers each run
 * saveUsersNow first. Each pending request sits in a field for its accessor until onDone clears
 * it.
 */
package cs.rcherz.scoring.model;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import cs.android.json.CSJSONArray;
import cs.android.json.CSJSONType;
import cs.android.lang.CSDoLater;
import cs.android.lang.CSWork;
import cs.android.rpc.CSMultiResponse;
import cs.android.rpc.CSResponse;
import cs.android.viewbase.CSContextController;
import cs.java.collections.CSList;
import cs.java.event.CSEvent;
import cs.rcherz.data.main.ServerData;
import cs.rcherz.data.results.ResultDay;
import cs.rcherz.data.results.ResultDistance;
import cs.rcherz.data.results.ResultEnd;
import cs.rcherz.scoring.data.ScoringCompetition;
import cs.rcherz.scoring.data.ScoringUser;
import cs.rcherz.scoring.data.ScoringUsers;
import cs.rcherz.scoring.data.UserPosition;
import cs.rcherz.scoring.view.RcherzScoringService;
import cs.rcherz.view.competition.CompetitionUsersRow;

import java.util.Objects;

import java.util.List;

import static cs.java.lang.CSLang.*;
import static cs.rcherz.scoring.model.ScoringModel.model;

public class Scoring extends CSContextController {

    /**
     * Settings keys for the archers, competition and target id; initialize treats a stored users
     * array as proof that a session was running.
     */
    private static final String SCORING_USERS = "scoring_users";
    private static final String SCORING_COMPETITION = "scoring_competition";
    private static final String SCORING_TARGET = "scoring_target";

    public ScoringCompetition competition;
    public final CSEvent<Void> eventLoadUsers = event();
    public final CSEvent<Void> eventPositionsUpdated = event();
    public final CSEvent<Void> eventStart = event();
    public final CSEvent<Void> eventSetWinner = event();
    public final CSEvent<String> eventUpdateApplication = event();
    public final CSEvent<Void> eventStop = event();
    public final CSEvent<Void> eventClear = event();
    public final CSEvent<Void> eventCompetitionUpdated = event();
    public final CSEvent<Void> eventSaveUsersSuccess = event();
    public final CSEvent<Void> eventRegisterTarget = event();
    /**
     * Built while this object's fields are initialized, when competition is still null, so the
     * constructor's isStarted check fails; auto-connect starts later through onStartScoring.
     */
    public final ScoringAutoConnect autoConnect = new ScoringAutoConnect(this);
    public final CSList<ScoringUser> users = list();
    private String targetId;
    /**
     * Set by saveUsersNow and cleared only on a successful save, so it stays true after a failure;
     * updateUsersPositions uses it to defer.
     */
    private boolean isSavingUsersNow;
    /**
     * Reports status every 600000 ms, which is 10 minutes.
     */
    private final CSWork batteryReporting = schedule(10 * 60 * 1000, () -> model().server().reportStatus());
    private CSDoLater saveTimer;
    /**
     * The interval is read once here and then refreshed after every ping in onPing.
     */
    private final CSWork ping = schedule(model().settings().pingIntervalSec() * 1000, this::onPing);
    private CSResponse<ScoringCompetition> _pairResponse;
    private CSResponse<ScoringCompetition> _startResponse;
    private CSResponse<ServerData> _setWinnerResponse;
    private CSMultiResponse<ServerData> _stopResponse;
    private CSMultiResponse<ServerData> _clearResponse;
    private CSResponse<ScoringUsers> _loadArchersResponse;
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;


    /**
     * Resumes only when a stored users array exists, even an empty one. Users are restored before
     * the competition and target, and onStartScoring then persists them all again.
     */
    void initialize() {
        CSJSONArray loaded = model().settings().loadArray(SCORING_USERS);
        if (is(loaded)) {
            for (CSJSONType item : loaded) {
                users.add(new ScoringUser(item.asObject()));
            }
            competition = model().settings().load(new ScoringCompetition(), SCORING_COMPETITION);
            targetId = model().settings().loadString(SCORING_TARGET);
            onStartScoring();
            // Pushes the restored archers to the server at once rather than waiting for an edit.
            saveUsersNow();
        }
    }

    private void onPing() {
        // Sends the current interval in seconds, then re-reads the setting so that a changed value
        // applies from the next tick.
        model().server().sendPing(ping.interval() / 1000).onSuccess(model().commands().onPendingMessages());
        ping.interval(model().settings().pingIntervalSec() * 1000);
    }

    /**
     * The users are saved first, and only after that save succeeds is confirmStopScoring added as
     * the last step; onStopped runs only if every step succeeds. eventStop fires at once, before
     * any reply.
     */
    public CSResponse<ServerData> stop() {
        CSMultiResponse<ServerData> response = new CSMultiResponse<>("Stopping scoring");
        _stopResponse = response;
        // Stores the response again each time it is sent, since onDone clears the field.
        response.onSend(sent -> _stopResponse = response);
        response.add(saveUsersNow()).onSuccess(() -> response.addLast(model().server().confirmStopScoring()));
        response.onSuccess(() -> {
            _stopResponse = null;
            onStopped();
        });
        response.onDone(() -> _stopResponse = null);
        fire(eventStop);
        return response;
    }

    /**
     * Follows the same order as stop, but the final step is confirmClearUsers and success only
     * empties the list, keeping the competition and target.
     */
    public CSResponse<ServerData> clear() {
        CSMultiResponse<ServerData> response = new CSMultiResponse<>("Clear archers");
        _clearResponse = response;
        response.onSend(sent -> _clearResponse = response);
        response.add(saveUsersNow()).onSuccess(() -> response.addLast(model().server().confirmClearUsers()));
        response.onSuccess(() -> {
            _clearResponse = null;
            onClearUsers();
        });
        response.onDone(() -> _clearResponse = null);
        fire(eventClear);
        return response;
    }

    public CSResponse<ServerData> clearResponse() {
        return _clearResponse;
    }

    public String competitionId() {
        if (is(competition)) {
            return competition.competitionId();
        }
        return null;
    }

    /**
     * Scoring counts as started exactly when a competition is set.
     */
    public boolean isStarted() {
        return is(competition());
    }

    public ScoringCompetition competition() {
        return competition;
    }

    public CSResponse<ScoringUsers> loadUsers(CSList<CompetitionUsersRow> selection) {
        _loadArchersResponse = model().server().loadUsers(selection, competition);
        return loadArchersImpl();
    }

    /**
     * Shared tail of both loadUsers overloads, which must assign _loadArchersResponse before
     * calling it.
     */
    private CSResponse<ScoringUsers> loadArchersImpl() {
        _loadArchersResponse.title("Load archers");
        _loadArchersResponse.onSuccess(archers -> {
            _loadArchersResponse = null;
            onLoadUsers(archers.values());
        });
        _loadArchersResponse.onDone(() -> _loadArchersResponse = null);
        fire(eventLoadUsers);
        return _loadArchersResponse;
    }

    /**
     * Merges by result id. A loaded user whose id is already listed is skipped, so the existing
     * entry wins. Set points are then recomputed for all users, since a newcomer may be the
     * partner of one already listed. An empty list only shows an alert.
     */
    private void onLoadUsers(CSList<ScoringUser> loadedUsers) {
        if (loadedUsers.isEmpty()) {
            alert("No users received from server");
            return;
        }
        for (ScoringUser user : loadedUsers) {
            if (!hasResult(user.resultId())) {
                users.add(user);
            }
        }
        for (ScoringUser user : users) {
            computeSetSystemScore(user);
        }
        save();
    }

    private boolean hasResult(String userResultId) {
        return is(findUserByResult(userResultId));
    }

    /**
     * Linear search that returns the first user with that result id, or null.
     */
    private ScoringUser findUserByResult(String userResultId) {
        for (ScoringUser user : users) {
            if (user.resultId().equals(userResultId)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Works in pairs: both users get scores, so a call for either one updates the match. For
     * example, end sums 28, 27, 29 against 26, 27, 0 give 2, then 1 each, then 2, so the user gets
     * 5 and the partner 1. The loop walks the user's ends by index into the partner's list.
     */
    private void computeSetSystemScore(ScoringUser user) {
        if (!user.result().isSetSystemFormat()) {
            return;
        }
        ScoringUser coupled = findCoupleUser(user);
        if (is(coupled)) {
            CSList<Integer> userValues = createEndsSums(user);
            CSList<Integer> coupledValues = createEndsSums(coupled);
            int userScore = 0;
            int coupledScore = 0;
            // Set system: winning an end gives 2 points, a shot tie gives 1 point each
            for (int i = 0; i < userValues.size(); i++) {
                if (userValues.at(i) > coupledValues.at(i)) {
                    userScore += 2;
                } else if (userValues.at(i) < coupledValues.at(i)) {
                    coupledScore += 2;
                } else if (userValues.at(i) != 0 || coupledValues.at(i) != 0) {
                    userScore += 1;
                    coupledScore += 1;
                }
            }
            user.setSystemScore(userScore);
            coupled.setSystemScore(coupledScore);
        }
    }

    private ScoringUser findCoupleUser(ScoringUser user) {
        return findUserByResult(user.result().coupledResultId());
    }

    /**
     * Flattens every end sum across days and distances in order, skipping shoot-off distances so
     * that they never count toward set points.
     */
    private CSList<Integer> createEndsSums(ScoringUser user) {
        CSList<Integer> result = list();
        for (ResultDay day : user.result().days()) {
            for (ResultDistance distance : day.distances()) {
                if (distance.isShootOff()) {
                    continue;
                }
                for (ResultEnd end : distance.ends()) {
                    result.add(end.endSum());
                }
            }
        }
        return result;
    }

    private void save() {
        saveUsersOffline();
        model().settings().save(SCORING_COMPETITION, competition);
        model().settings().save(SCORING_TARGET, targetId);
    }

    private void saveUsersOffline() {
        model().settings().save(SCORING_USERS, users);
    }

    public CSResponse<ScoringUsers> loadUsers(String qrCode) {
        _loadArchersResponse = model().server().loadUsers(qrCode, competition);
        return loadArchersImpl();
    }

    public CSResponse<ScoringUsers> loadUsersResponse() {
        return _loadArchersResponse;
    }

    /**
     * Recomputes the pair's set points and cancels the server's pending save of unsaved users. A
     * timer already armed is not restarted, so a burst of edits leads to one save when the first
     * timer fires.
     */
    public void onUserDataUpdated(ScoringUser user) {
        if (is(_clearResponse) || is(_stopResponse)) {
            warn("ClearResponse is", _clearResponse, "StopResponse is", _stopResponse, "but called onUserDataUpdated");
        }
        computeSetSystemScore(user);
        model().server().cancelSavingUnsavedUsers();
        if (no(saveTimer)) {
            createSaveTimer(model().settings().saveTimerIntervalSec());
        }
    }

    public void registerToTarget(String target) {
        // Skips a three-character prefix, the rest is "<id>,<target>" with an optional "(<location>)" suffix
        final String[] parts = target.substring(3).split(",");
        // For the part after the comma, "T12(5)" gives target id "T12" and location "5", while
        // "T12" alone gives a null location. The code dialog passes only codes that have that part.
        _pairResponse = model().server().pairDevice(parts[0], getTargetId(parts[1]), getLocationId(parts[1]));
        // On success the stored target id loses its location suffix, because onRegisterToTarget
        // passes it through getTargetId.
        _pairResponse.title("Registering to target");
        _pairResponse.onSuccess(scoringCompetition -> {
            _pairResponse = null;
            onRegisterToTarget(scoringCompetition, parts[1]);
        });
        _pairResponse.onDone(() -> _pairResponse = null);
        fire(eventRegisterTarget);
    }

    private String getTargetId(String fullTargetId) {
        if (fullTargetId.contains("(")) {
            return fullTargetId.split("\\(")[0];
        }
        return fullTargetId;
    }

    /**
     * For "T12(5)", the split gives "T12" and "5)", and removing the ")" leaves "5".
     */
    private String getLocationId(String fullTargetId) {
        if (fullTargetId.contains("(")) {
            return fullTargetId.split("\\(")[1].replace(")", "");
        }
        return null;
    }

    /**
     * Replaces the competition and target, starts scoring, and then merges any archers the server
     * returned with the pairing.
     */
    private void onRegisterToTarget(ScoringCompetition result, String targetId) {
        this.targetId = getTargetId(targetId);
        this.competition = result;
        onStartScoring();
        if (result.users().hasItems()) {
            onLoadUsers(result.users());
        }
    }

    /**
     * Saves before starting timers and locks, so the session is persisted even if a later step
     * fails.
     */
    private void onStartScoring() {
        save();
        startBatteryReporting();
        startPing();
        autoConnect.onStartScoring();
        wifiAndWakeLocksAcquire();
    }

    private void wifiAndWakeLocksAcquire() {
        PowerManager powerManager = service(Context.POWER_SERVICE, PowerManager.class);
        // A partial wake lock keeps the CPU running with the screen off; each start creates a new
        // lock and replaces the field.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "rcherz_scoring:scoring_wake_lock");
        wakeLock.acquire();
        if (!wakeLock.isHeld()) {
            alert("Scoring WakeLock not held");
        } else {
            info("Scoring WakeLock held");
        }

        final WifiManager wifiManager = service(Context.WIFI_SERVICE, WifiManager.class);
        int lockType = WifiManager.WIFI_MODE_FULL;
        // From API 12 (Honeycomb MR1) on, the high-performance lock is used instead of WIFI_MODE_FULL.
        if (androidMinimum(Build.VERSION_CODES.HONEYCOMB_MR1)) {
            lockType = WifiManager.WIFI_MODE_FULL_HIGH_PERF;
        }
        this.wifiLock = wifiManager.createWifiLock(lockType, "ScoringWifiLock");
        this.wifiLock.acquire();
        if (!this.wifiLock.isHeld()) {
            alert("Scoring WifiLock not held");
        } else {
            info("Scoring WifiLock held");
        }
    }

    /**
     * run() reports once right away and start() then repeats it on the schedule; startPing works
     * the same way.
     */
    private void startBatteryReporting() {
        batteryReporting.run();
        batteryReporting.start();
    }

    private void startPing() {
        ping.run();
        ping.start();
    }

    /**
     * Android's release throws a RuntimeException on a lock that is not held; catching it lets
     * onStopped go on clearing state.
     */
    private void wifiAndWakeLocksRelease() {
        try {
            if (is(wakeLock)) {
                wakeLock.release();
            }
            if (is(wifiLock)) {
                wifiLock.release();
            }
        } catch (RuntimeException e) {
            warn(e);
        }
    }

    public CSResponse<ScoringCompetition> registerToTargetResponse() {
        return _pairResponse;
    }

    /**
     * Changes only local and stored state, with no server call.
     */
    public void remove(ScoringUser user) {
        users.delete(user);
        save();
    }

    /**
     * Saves the pending edits, then asks the server to remove the users, and deletes them locally
     * only after both succeed. Unlike stop and clear, it keeps no field and fires no event.
     */
    public CSResponse<ServerData> removeUsers(List<ScoringUser> removedUsers) {
        CSMultiResponse<ServerData> response = new CSMultiResponse<>("Remove archers");
        response.add(saveUsersNow()).onSuccess(() -> response.addLast(model().server().removeUsers(removedUsers)));
        return response.onSuccess(() -> {
            for (ScoringUser user : removedUsers) {
                users.delete(user);
            }
            save();
        });
    }

    /**
     * Writes the offline copy first so that edits survive a failed request, and cancels the save
     * timer because this save replaces it.
     */
    private CSResponse<ServerData> saveUsersNow() {
        isSavingUsersNow = true;
        saveUsersOffline();
        stopSaveTimer();
        return model().server().saveUsers(users)
                .onFailed(this::onSaveUsersFailed)
                .onSuccess(this::onSaveUsersSuccess);
    }

    /**
     * Retries on the longer after-failure interval; isSavingUsersNow stays true until some save
     * succeeds.
     */
    private void onSaveUsersFailed() {
        info("Scoring startSavingUnsavedUsers failed");
        stopSaveTimer();
        createSaveTimer(model().settings().saveTimerIntervalAfterFailureSec());
    }

    /**
     * eventSaveUsersSuccess is what a deferred updateUsersPositions waits for.
     */
    private void onSaveUsersSuccess() {
        isSavingUsersNow = false;
        saveUsersOffline();
        fire(eventSaveUsersSuccess);
    }

    /**
     * Local state changes only after the server confirms. Marking one user the winner also marks
     * the coupled partner as not winner, while unsetting a winner leaves the partner alone.
     */
    public CSResponse<ServerData> setWinner(ScoringUser user, boolean isWinner) {
        _setWinnerResponse = model().server().setWinner(user, isWinner);
        _setWinnerResponse.title("Setting winner");
        _setWinnerResponse.onSuccess(() -> {
            _setWinnerResponse = null;
            user.result().winner(isWinner);
            if (isWinner) {
                ScoringUser couple = findCoupleUser(user);
                if (is(couple)) {
                    couple.result().winner(false);
                }
            }
            save();
        });
        _setWinnerResponse.onDone(() -> _setWinnerResponse = null);
        fire(eventSetWinner);
        return _setWinnerResponse;
    }

    public CSResponse<ServerData> setWinnerResponse() {
        return _setWinnerResponse;
    }

    /**
     * Sends the current archers, and on success stores the returned competition and starts the
     * session.
     */
    public CSResponse<ScoringCompetition> start() {
        _startResponse = model().server().startScoring(users);
        _startResponse.title("Starting scoring");
        _startResponse.onSuccess(scoringCompetition -> {
            _startResponse = null;
            competition = scoringCompetition;
            onStartScoring();
        });
        _startResponse.onDone(() -> _startResponse = null);
        fire(eventStart);
        return _startResponse;
    }

    public CSResponse<ScoringCompetition> startResponse() {
        return _startResponse;
    }

    public CSResponse<ServerData> stopResponse() {
        return _stopResponse;
    }

    public String targetId() {
        return targetId;
    }

    /**
     * One-shot timer that clears saveTimer after firing, so the next edit arms a new one.
     * saveUsersNow stops it first, which clears the field even before the callback's own reset.
     */
    private void createSaveTimer(int seconds) {
        info("Scoring createSaveTimer", seconds, "seconds");
        saveTimer = doLater(seconds * 1000, () -> {
            saveUsersNow();
            saveTimer = null;

        });
    }

    private void onClearUsers() {
        users.clear();
        save();
    }

    /**
     * The service is stopped only when a competition was set, and this is checked before the
     * competition is cleared.
     */
    private void onStopped() {
        autoConnect.onStopScoring();
        wifiAndWakeLocksRelease();
        users.clear();
        if (competition != null) {
            stopService(new Intent(this, RcherzScoringService.class));
        }
        competition = null;
        targetId = null;
        ping.stop();
        batteryReporting.stop();
        save();
    }

    private void stopSaveTimer() {
        if (is(saveTimer)) {
            saveTimer.stop();
            saveTimer = null;
        }
    }

    /**
     * True only with at least two users, a head-to-head competition, equal and set shoot-off sums
     * for the first two users, and neither of them a winner. Only the first two users are
     * compared, and a missing competition throws here.
     */
    public boolean isUserShouldSetWinner() {
        if (users.count() < 2) {
            return false;
        }
        boolean shootOffResultsEquals = equal(users.first().shootOffSum(), users.second().shootOffSum());
        boolean hasShootOffResults = set(users.first().shootOffSum());
        boolean bothNotWinners = !users.first().result().isWinner() && !users.second().result().isWinner();
        return Objects.requireNonNull(competition).isHeadToHead() &&
                shootOffResultsEquals &&
                hasShootOffResults &&
                bothNotWinners;
    }

    public void updateUsersPositions() {
        if (!model().settings().updateUserPositionsEnabled()) {
            return;
        }

        if (users.isEmpty()) {
            return;
        }

        // While a save is pending or running, the update waits for the next successful save so
        // that positions match the saved scores; the listener cancels itself after one run.
        if (is(saveTimer) || isSavingUsersNow) {
            eventSaveUsersSuccess.add((registration, arguments) -> {
                updateUsersPositionsImpl();
                registration.cancel();
            });
            return;
        }

        updateUsersPositionsImpl();

    }

    /**
     * Positions whose result id matches no listed user are ignored. Updated positions are stored
     * offline only, not sent back.
     */
    private void updateUsersPositionsImpl() {
        model().server().getUserPositions(users).onSuccess(positions -> {
            for (final UserPosition position : positions.positions()) {
                final ScoringUser user = findUserByResult(position.resultId());
                if (is(user)) {
                    user.result().position(position.position());
                }
            }
            fire(eventPositionsUpdated);
            saveUsersOffline();
        });
    }

    /**
     * Throws if no competition is set; on success it persists the new competition and announces
     * it.
     */
    CSResponse<ScoringCompetition> updateCompetition() {
        return model().server().loadCompetition(Objects.requireNonNull(competition).competitionId()).onSuccess(scoringCompetition -> {
            competition = scoringCompetition;
            save();
            fire(eventCompetitionUpdated);
        });
    }

    void updateApplication(String url) {
        eventUpdateApplication.fire(url);
    }
}
