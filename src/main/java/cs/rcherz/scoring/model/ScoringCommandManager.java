/*
 * Runs remote commands, delivered by push or fetched from the server's pending list, against the
 * scoring model. Each command first has its delivery confirmed. It is then dropped unless its
 * numeric push message id is above the last id stored in settings; otherwise the new id is saved
 * and the command string picks a handler. Handlers change scoring state or settings, confirm the
 * push (asynchronous ones only on success) and then call the runFinished callback. A fetched batch
 * runs one message at a time through that callback, and a fetch arriving mid-batch is remembered
 * and repeated once the batch ends.
 */
package cs.rcherz.scoring.model;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import cs.android.json.CSJSON;
import cs.android.rpc.CSResponse;
import cs.android.viewbase.CSContextController;
import cs.java.callback.CSRun;
import cs.java.callback.CSRunWith;
import cs.java.collections.CSList;
import cs.rcherz.model.main.RcherzModel;
import cs.rcherz.scoring.data.PendingMessages;
import cs.rcherz.scoring.data.PushMessage;
import cs.rcherz.scoring.data.ScoringUser;

import java.util.List;
import java.util.Map;

import static cs.java.lang.CSLang.*;

public class ScoringCommandManager extends CSContextController
{
  /**
   * Settings key holding the highest push message id accepted so far; every command is compared
   * against it, and ScoringServer.setDevelServer clears it through resetLastPushCommandId so the
   * comparison starts over after a server switch.
   */
  private static final String LAST_PUSH_MESSAGE_ID = "last_pushMessageId";

  private static final String COMMAND_LOAD_USERS = "load_users";
  private static final String COMMAND_START_SCORING = "start_scoring";
  private static final String COMMAND_END_SCORING = "end_scoring";
  private static final String COMMAND_CLEAR_USERS = "clear_users";
  private static final String COMMAND_PING_INTERVAL = "ping_interval";
  private static final String COMMAND_AUTO_RECONNECT_INTERVAL = "auto_reconnect_interval";
  private static final String COMMAND_AUTO_RECONNECT_ENABLED = "auto_reconnect_enabled";
  private static final String COMMAND_AUTO_START_ON_BOOT_ENABLED = "auto_start_on_boot_enabled";

  private static final String COMMAND_UPDATE_APPLICATION = "update_application";
  private static final String COMMAND_BATTERY_REPORT = "report_battery_status";
  private static final String COMMAND_COMPETITION_MODE = "competition_mode";

  /**
   * True while executeNextCommand is working through a batch; it is cleared in the last command's
   * callback or when a command throws during the call.
   */
  private boolean _commandExecutionRunning;
  /**
   * Set when a non-empty pending list arrives during a batch, so exactly one more syncPushMessages
   * runs when the batch ends instead of starting a second batch in parallel.
   */
  private boolean _onPendingMessagesWhileCommandExecutionRunning;
  private static final String COMMAND_UPLOAD_INTERVAL = "change_scoring_upload_interval_sec";
  private static final String COMMAND_UPDATE_SCORING_COMPETITION = "update_scoring_competition";

  static void resetLastPushCommandId()
  {
    ScoringModel.model().settings().clear(LAST_PUSH_MESSAGE_ID);
  }

  /**
   * Each message is run with no finish callback, so these commands are not serialized and do not
   * touch the batch flags, but each still passes the id check in values() order: if ids 5 then 3
   * arrive, 3 is ignored as old.
   */
  public void syncPendingLoadUsers()
  {
    wakeUpDevice();
    server().getPendingLoadUsers().onSuccess(pendingMessages ->
    {
      for (PushMessage pushMessage : pendingMessages.values())
      {
        executeCommand(pushMessage.command(), pushMessage.argument(), pushMessage.pushMessageId(), null);
      }
    });
  }

  /**
   * Single-command entry used by ScoringModel.onCommandReceived; it runs outside the batch queue,
   * so it ignores _commandExecutionRunning.
   */
  void executeCommandAndWake(String command, String argument, String pushMessageId)
  {
    wakeUpDevice();
    executeCommand(command, argument, pushMessageId, null);
  }

  private void executeCommand(String command, String argument, String pushMessageId, CSRun runFinished)
  {
    // Delivery is confirmed before the id check, so old or rejected commands are still
    // acknowledged as delivered.
    server().confirmPushDelivery(pushMessageId);

    String lastPushMessageId = ScoringModel.model().settings().loadString(LAST_PUSH_MESSAGE_ID);
    // Ids compare as integers: with "41" stored, "40" or "41" is ignored and "42" proceeds.
    // runFinished is still called so a running batch moves on.
    if (asInt(pushMessageId) <= asInt(lastPushMessageId))
    {
      alert("Old push command ignored", pushMessageId, "last push message id:", lastPushMessageId);
      run(runFinished);
      return;
    }
    // The id is saved before the handler runs, so a handler that fails does not get the same id
    // accepted again.
    ScoringModel.model().settings().save(LAST_PUSH_MESSAGE_ID, pushMessageId);

    //region Execute command
    if (COMMAND_START_SCORING.equals(command))
    {
      startScoring(pushMessageId, runFinished);
    }
    else if (COMMAND_LOAD_USERS.equals(command))
    {
      loadUsers(argument, pushMessageId, runFinished);
    }
    else if (COMMAND_END_SCORING.equals(command))
    {
      stopScoring(pushMessageId, runFinished);
    }
    else if (COMMAND_CLEAR_USERS.equals(command))
    {
      clearUsers(pushMessageId, runFinished);
    }
    else if (COMMAND_BATTERY_REPORT.equals(command))
    {
      sendBatteryReport(pushMessageId, runFinished);
    }
    else if (COMMAND_UPDATE_SCORING_COMPETITION.equals(command))
    {
      updateScoringCompetition(pushMessageId, runFinished);
    }
    else
    {
      // Every command from here on needs an argument; an empty one rejects it, and an unknown
      // command with no argument gets this warning rather than the unrecognized one.
      if(empty(argument))
      {
        alertWarn("Received command without argument while argument is required", "command", command);
        run(runFinished);
        return;
      }
      else if (COMMAND_UPDATE_APPLICATION.equals(command))
      {
        updateApplication(pushMessageId, argument, runFinished);
      }
      else if (COMMAND_UPLOAD_INTERVAL.equals(command))
      {
        changeUploadInterval(pushMessageId, argument, runFinished);
      }
      else if(COMMAND_COMPETITION_MODE.equals(command))
      {
        changeCompetitionMode(pushMessageId, argument, runFinished);
      }
      else if (COMMAND_PING_INTERVAL.equals(command))
      {
        updatePingInterval(argument, pushMessageId, runFinished);
      }
      else if (COMMAND_AUTO_RECONNECT_ENABLED.equals(command))
      {
        autoReconnectEnabled(argument, pushMessageId, runFinished);
      }
      else if (COMMAND_AUTO_RECONNECT_INTERVAL.equals(command))
      {
        autoReconnectInterval(argument, pushMessageId, runFinished);
      }
      else if (COMMAND_AUTO_START_ON_BOOT_ENABLED.equals(command))
      {
        autoStartOnBoot(argument, pushMessageId, runFinished);
      }
      else
      {
        alertWarn("Command not recognized","command", command, "argument", argument);
        run(runFinished);
      }
    }
    //endregion
  }

  /**
   * Goes through ScoringModel.competitionMode, which saves the flag and fires
   * eventCompetitionModeChange.
   */
  private void changeCompetitionMode(String pushCommandId, String argument, CSRun runFinished)
  {
    boolean competitionMode = asBool(argument);
    ScoringModel.model().competitionMode(competitionMode);
    server().confirmPush(pushCommandId);
    run(runFinished);
  }

  /**
   * Unless isAmazonBuild() is true, the keyguard is dismissed and re-enabled after 300000 ms (five
   * minutes). The wake lock turns the screen on bright and releases itself after 60000 ms;
   * ON_AFTER_RELEASE keeps the screen on briefly after that.
   */
  private void wakeUpDevice()
  {
    if(!RcherzModel.model().isAmazonBuild())
    {
      KeyguardManager keyguardManager = service(Context.KEYGUARD_SERVICE, KeyguardManager.class);
      KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock(getClass().getName());

      keyguardLock.disableKeyguard();
      doLater(300000, keyguardLock::reenableKeyguard);
    }

    PowerManager powerManager = service(Context.POWER_SERVICE, PowerManager.class);
    PowerManager.WakeLock lock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "rcherz_scoring:command_manager_wake_lock");
    //Do we really have to use timed wake lock, or is getting device remote disable within defined max device sleep time?
    lock.acquire(60000);
    // A lock that is not held is only logged; the command still runs.
    if(!lock.isHeld())
    {
      warn("ScoringCommandManager WakeLock not held");
    }
  }

  private void updateScoringCompetition(String pushCommandId, CSRun runFinished)
  {
    // With no competition there is nothing to update, so the push is confirmed and the handler
    // finishes at once.
    if(no(scoring().competition()))
    {
      alert("Received update_scoring_competition command but no competition loaded to update it's data");
      server().confirmPush(pushCommandId);
      run(runFinished);
      return;
    }

    // The push is confirmed only when the update succeeds, but runFinished is called either way so
    // the command queue keeps moving.
    scoring().updateCompetition().onSuccess(() -> server().confirmPush(pushCommandId)).onDone(runFinished);
  }

  private void changeUploadInterval(String pushCommandId, String argument, CSRun runFinished)
  {
    // Values below 1 leave the setting unchanged: "30" saves a 30-second save timer, while "0" or
    // "-5" only logs a warning. The push is confirmed in both cases.
    int uploadIntervalSec = asInt(argument);
    if(uploadIntervalSec >= 1)
    {
      ScoringModel.model().settings().saveTimerIntervalSec(uploadIntervalSec);
    }
    else
    {
      warn("Wrong argument for", pushCommandId, "argument is", argument);
    }
    server().confirmPush(pushCommandId);
    run(runFinished);
  }

  private void updateApplication(String pushCommandId, String argument, CSRun runFinished)
  {
    // The argument must be a JSON object; only its "url" key is read. The push is confirmed right
    // after the call, without waiting for the update.
    Map<String, String> map = json(argument).asMap();
    scoring().updateApplication(map.get("url"));
    server().confirmPush(pushCommandId);
    run(runFinished);
  }

  private void sendBatteryReport(String pushCommandId, CSRun runFinished)
  {
    // reportStatus posts battery level and settings; the push is confirmed only on success, while
    // runFinished runs when the request is done either way.
    server().reportStatus().onSuccess(() -> server().confirmPush(pushCommandId)).onDone(runFinished);
  }

  private void startScoring(String pushCommandId, CSRun runFinished)
  {
    // Starting with no users or while already started does nothing beyond confirming and alerting,
    // so a repeated start command is harmless.
    if(scoring().users.isEmpty())
    {
      server().confirmPush(pushCommandId);
      alert("Remote start scoring: NO user loaded");
      run(runFinished);
    }
    else if(scoring().isStarted())
    {
      server().confirmPush(pushCommandId);
      alert("Remote start scoring: Scoring already started");
      run(runFinished);
    }
    else
    {
      scoring().start().onSuccess(() -> server().confirmPush(pushCommandId)).onDone(runFinished);
    }
  }

  private Scoring scoring()
  {
    return ScoringModel.model().scoring();
  }

  /**
   * Dispatched before the argument check, so the argument reaches Scoring.loadUsers unchanged,
   * even when empty.
   */
  private void loadUsers(String resultIdsJson, String pushCommandId, CSRun runFinished)
  {
    scoring().loadUsers(resultIdsJson).onSuccess(() -> server().confirmPush(pushCommandId)).onDone(runFinished);
  }

  private void stopScoring(String pushCommandId, CSRun runFinished)
  {
    // Stopping only happens when scoring is started; otherwise the push is confirmed with an
    // alert.
    if(scoring().isStarted())
    {
      scoring().stop().onDone(runFinished).onSuccess(() -> server().confirmPush(pushCommandId));
    }
    else
    {
      server().confirmPush(pushCommandId);
      alert("Remote stop scoring: Scoring not started");
      run(runFinished);
    }
  }

  private void clearUsers(String pushCommandId, CSRun runFinished)
  {
    if(scoring().users.isEmpty())
    {
      server().confirmPush(pushCommandId);
      info(COMMAND_CLEAR_USERS, "No user loaded");
      run(runFinished);
      return;
    }

    // The ids are collected before clear() runs, so the confirmation reports the users that were
    // loaded when the command arrived.
    List<String> resultIds = ScoringUser.toResultIDs(scoring().users);
    //region Clear scoring users
    scoring().clear().onDone(runFinished).onSuccess(() -> server().confirmPush(pushCommandId, "resultIds", CSJSON.toJSONString(resultIds)));
    //endregion
  }

  private void updatePingInterval(String argument, String pushCommandId, CSRun runFinished)
  {
    // Stored as parsed, with no range check.
    int pingIntervalSeconds = asInt(argument);
    ScoringModel.model().settings().pingIntervalSec(pingIntervalSeconds);
    server().confirmPush(pushCommandId);
    run(runFinished);
  }

  private void autoReconnectEnabled(String argument, String pushCommandId, CSRun runFinished)
  {
    ScoringModel.model().scoring().autoConnect.enabled(asBool(argument));
    server().confirmPush(pushCommandId);
    run(runFinished);
  }

  private void autoReconnectInterval(String argument, String pushCommandId, CSRun runFinished)
  {
    int autoReconnectInterval = asInt(argument);
    ScoringModel.model().settings().autoReconnectIntervalSeconds(autoReconnectInterval);
    server().confirmPush(pushCommandId);
    run(runFinished);
  }

  private void autoStartOnBoot(String argument, String pushCommandId, CSRun runFinished)
  {
    ScoringModel.model().settings().autoStartOnBoot(asBool(argument));
    server().confirmPush(pushCommandId);
    run(runFinished);
  }

  private ScoringServer server()
  {
    // The result is unused; the call makes ScoringModel lazily create and initialize Scoring
    // before any request goes through the server.
    scoring();
    return ScoringModel.model().server();
  }

  public CSResponse<PendingMessages> syncPushMessages()
  {
    // Returns the response so callers can chain on it; the result goes to onPendingMessages.
    return server().getPendingMessages().onSuccess(onPendingMessages());
  }

  CSRunWith<PendingMessages> onPendingMessages()
  {
    // An empty list does nothing, a list arriving during a batch only sets the repeat flag, and
    // otherwise the device is woken and the batch starts at index 0.
    return pendingMessages ->
    {
      if(empty(pendingMessages.values()))
      {
        return;
      }

      if(_commandExecutionRunning)
      {
        _onPendingMessagesWhileCommandExecutionRunning = true;
        return;
      }

      wakeUpDevice();
      executeNextCommand(0, pendingMessages.values());
    };
  }

  /**
   * Recurses through each command's finish callback: for three messages, index 0 finishing starts
   * 1, 1 starts 2, and 2 finishing ends the batch.
   */
  private void executeNextCommand(int i, CSList<PushMessage> pushCommands)
  {
    _commandExecutionRunning = true;
    try
    {
      PushMessage pushCommand = pushCommands.at(i);
      executeCommand(pushCommand.command(), pushCommand.argument(), pushCommand.pushMessageId(), () ->
      {
        if(pushCommands.size() > i + 1)
        {
          executeNextCommand(i + 1, pushCommands);
        }
        else
        {
          // The running flag is cleared before the repeat fetch, so the fresh list is not itself
          // deferred.
          _commandExecutionRunning = false;
          if(_onPendingMessagesWhileCommandExecutionRunning)
          {
            syncPushMessages();
          }
          _onPendingMessagesWhileCommandExecutionRunning = false;
        }
      });
    }
    catch (Exception e)
    {
      // Only exceptions thrown during this call land here; both flags are reset so later fetches
      // are not blocked, and the exception is rethrown.
      warn(e, "executeNextCommand");
      _commandExecutionRunning = false;
      _onPendingMessagesWhileCommandExecutionRunning = false;
      throw e;
    }
  }
}
