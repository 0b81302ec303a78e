/*
 * Builds scoring-specific server requests on top of RcherzServer: each public method creates a
 * Request for one mobile endpoint with its parameters and returns the pending response. Pairing
 * and starting scoring combine the main request with loading target faces in a
 * CSConcurrentResponse. Saving results sends one request per unsaved user, grouped into one
 * concurrent response tracked in _savingUsers, so a new save cancels the previous batch. The push
 * confirmation and pending-message calls serve ScoringCommandManager.
 */
package cs.rcherz.scoring.model;

import cs.android.json.CSJSON;
import cs.android.rpc.CSConcurrentResponse;
import cs.android.rpc.CSResponse;
import cs.java.collections.CSList;
import cs.rcherz.data.main.ServerData;
import cs.rcherz.model.main.RcherzServer;
import cs.rcherz.model.request.Request;
import cs.rcherz.push.RcherzPushManager;
import cs.rcherz.scoring.data.PendingMessages;
import cs.rcherz.scoring.data.ResultSave;
import cs.rcherz.scoring.data.ScoringCompetition;
import cs.rcherz.scoring.data.ScoringUser;
import cs.rcherz.scoring.data.ScoringUsers;
import cs.rcherz.scoring.data.UserPositions;
import cs.rcherz.scoring.data.ValidPin;
import cs.rcherz.view.competition.CompetitionUsersRow;

import java.util.List;

import static cs.java.lang.CSLang.*;

public class ScoringServer extends RcherzServer
{
  public static final String SCORING_SAVE_USER_DETAIL_REQUEST_TAG = "scoring_save_user_detail_request_tag";
  /**
   * The latest batch from saveUsers, or null when none has started or the latest one has finished.
   */
  private CSConcurrentResponse<ServerData> _savingUsers;

  public ScoringServer(ScoringModel model)
  {
    super(model);
  }

  public CSResponse<ServerData> confirmClearUsers()
  {
    return new Request<ServerData>("mobile/scoring/clearUsers").get();
  }

  public CSResponse<ServerData> confirmStopScoring()
  {
    return new Request<ServerData>("mobile/scoring/stopScoring").get();
  }

  public CSResponse<ScoringUsers> loadUsers(CSList<CompetitionUsersRow> users, ScoringCompetition competition)
  {
    //Important add competition id if exists to limit open shot query?
    Request<ScoringUsers> request = new Request<ScoringUsers>("mobile/v3/scoring/loadScoringUsers", new ScoringUsers(), "resultIds", CSJSON.toJSONString(toResultIds(users)));
    if(is(competition))
    {
      request.url().add("competitionId", competition.competitionId());
    }
    return request.get();
  }

  public CSResponse<ScoringUsers> loadUsers(String qrCode, ScoringCompetition competition)
  {
    //Important add competition id if exists to limit open shot query?
    Request<ScoringUsers> request = new Request<ScoringUsers>("mobile/v3/scoring/loadScoringUsers", new ScoringUsers(), "qrCode", qrCode);
    if(is(competition))
    {
      request.url().add("competitionId", competition.competitionId());
    }

    // The server's messages for a wrong or missing qrCode are registered with addNoReportMessage
    // on this request.
    request.addNoReportMessage("Wrong qrCode");
    request.addNoReportMessage("Missing param qrCode");

    return request.get();
  }

  public CSResponse<ScoringCompetition> pairDevice(String code, String deviceNumber, String layoutId)
  {
    // The push registration id is sent under the name RcherzPushManager gives it, along with the
    // competition, target and location.
    Request<ScoringCompetition> pairRequest = new Request<>("mobile/v2/push/pairDevice", new ScoringCompetition(), "competitionId", code, "targetNumber", deviceNumber, "locationId", layoutId, RcherzPushManager.registrationIdName(), RcherzPushManager.registrationId());

    // One response wraps both the pairing request and the target-face load.
    return new CSConcurrentResponse<>(pairRequest.get(), loadTargetFaces());
  }

  public CSResponse<ScoringCompetition> loadCompetition(String id)
  {
    return new Request<>("mobile/scoring/loadCompetition", new ScoringCompetition(), "id", id).get();
  }

  public Request<ValidPin> validatePin(String targetPinCode, String qrCode)
  {
    // The qrCode argument is sent as the competitionId parameter.
    return new Request<ValidPin>("mobile/v2/scoring/validatePin", new ValidPin(), "competitionId", qrCode, "pin", targetPinCode).get();
  }

  public CSResponse<ServerData> removeUsers(List<ScoringUser> scoringUsers)
  {
    return new Request<ServerData>("mobile/v2/scoring/removeUsers").post("resultIds", CSJSON.toJSONString(ScoringUser.toResultIDs(scoringUsers)));
  }

  public CSResponse<UserPositions> getUserPositions(CSList<ScoringUser> users)
  {
    return new Request<>("mobile/scoring/getUsersPositions", new UserPositions()).post("resultIds", CSJSON.toJSONString(ScoringUser.toResultIDs(users)));
  }

  public CSResponse<ServerData> reportStatus()
  {
    // Posts the battery percent plus a JSON object of five device settings; ScoringCommandManager
    // calls it for the battery report command.
    return new Request<ServerData>("mobile/scoring/reportDeviceStatus").post("battery", String.valueOf(getBatteryPercent()), "settings", CSJSON.toJSONString(map("auto_start_on_boot", ScoringModel.model().settings().autoStartOnBoot(), "ping_interval_seconds", ScoringModel.model().settings().pingIntervalSec(), "save_timer_interval_seconds", ScoringModel.model().settings().saveTimerIntervalSec(), "save_timer_interval_after_failure_seconds", ScoringModel.model().settings().saveTimerIntervalAfterFailureSec(), "background_protect", ScoringModel.model().settings().backgroundProtect())));
  }

  public CSConcurrentResponse<ServerData> saveUsers(CSList<ScoringUser> users)
  {
    info("Scoring saveUsers savingUsers", is(_savingUsers));

    // Any earlier batch is cancelled first, so only one batch of result saves is active at a time.
    cancelSavingUnsavedUsers();

    CSConcurrentResponse<ServerData> savingUsers = _savingUsers = saveUnsavedUsers(users);
    // The field is cleared when this batch finishes, unless a newer batch has taken it, so a later
    // cancel does not act on a finished batch.
    savingUsers.onDone(() -> { if(_savingUsers == savingUsers) _savingUsers = null; });
    return savingUsers;
  }

  public void cancelSavingUnsavedUsers()
  {
    // Cancels every request tagged for user detail saving, including single saveScoringUserResult
    // calls made outside a batch.
    Request.forceCancel(SCORING_SAVE_USER_DETAIL_REQUEST_TAG);
    if(is(_savingUsers))
    {
      _savingUsers.cancel();
      info("ScoringServer cancelSavingUnsavedUsers Canceled", _savingUsers);
    }
  }

  private CSConcurrentResponse<ServerData> saveUnsavedUsers(CSList<ScoringUser> users)
  {
    // Only results marked unsaved are sent; if none are, the batch has no parts. onAddDone marks
    // that no more parts will be added.
    CSConcurrentResponse<ServerData> saveUsers = new CSConcurrentResponse<>("Save users");
    for (ScoringUser user : users)
    {
      if(user.result().isUnsaved())
      {
        saveUsers.add(saveScoringUserResult(user));
      }
    }
    saveUsers.onAddDone();

    return saveUsers;
  }

  public CSResponse<ServerData> saveScoringUserResult(ScoringUser user)
  {
    // The count rises before sending. If the request is cancelled or fails and this was the first
    // attempt (count 1), the count goes back to its reset value; a failed second attempt keeps it
    // at 2. Success clears the unsaved flag, so later batches skip this user.
    user.result().incrementSavedCount();
    return new Request<ServerData>("mobile/scoring/saveUserDetail", "resultId", user.resultId())
    {
      @Override
      protected void onDone()
      {
        if(isCanceled() || isFailed())
        {
          if(user.result().savedCount() == 1)
          {
            user.result().resetSavedCount();
          }
        }
      }

      @Override
      protected void onSuccess()
      {
        user.result().unsaved(false);
      }
    }.tag(SCORING_SAVE_USER_DETAIL_REQUEST_TAG).post(new ResultSave(user.result()).postForScoring());
  }

  public CSResponse<ServerData> setWinner(ScoringUser user, boolean winner)
  {
    return new Request<ServerData>("mobile/v2/scoring/setWinner", "resultId", user.resultId(), "isWinner", winner ? "1" : "0").get();
  }

  public CSResponse<ScoringCompetition> startScoring(CSList<ScoringUser> users)
  {
    // The competition comes from the first user, so the list must have at least one user or at(0)
    // fails.
    String competitionId = users.at(0).result().competitionId();
    Request<ScoringCompetition> scoringCompetitionRequest = new Request<ScoringCompetition>("mobile/scoring/startScoring", new ScoringCompetition()).post("resultIds", CSJSON.toJSONString(ScoringUser.toResultIDs(users)), "competitionId",  competitionId, RcherzPushManager.registrationIdName(), RcherzPushManager.registrationId());
    CSConcurrentResponse<ScoringCompetition> concurrentResponse = new CSConcurrentResponse<>(scoringCompetitionRequest);
    concurrentResponse.add(loadTargetFaces());

    return concurrentResponse;
  }

  public Request<PendingMessages> sendPing(int pingIntervalSeconds)
  {
    // The server answers a ping with pending messages, sending the interval the device will use.
    return new Request<PendingMessages>("mobile/scoring/ping", new PendingMessages(), "interval", String.valueOf(pingIntervalSeconds)).get();
  }

  public Request<ServerData> confirmPush(String pushCommandId, String... keyValues)
  {
    Request<ServerData> confirmRequest = new Request<>("mobile/push/confirm", "pushMessageId", pushCommandId);
    // keyValues alternate key and value and become extra URL parameters; clearUsers, for example,
    // passes "resultIds" with a JSON list.
    confirmRequest.url().add(map(keyValues));
    return confirmRequest.get();
  }

  public Request<ServerData> confirmPushDelivery(String pushCommandId)
  {
    return new Request<ServerData>("mobile/push/confirmDelivery", "pushMessageId", pushCommandId).get();
  }

  public Request<PendingMessages> getPendingMessages()
  {
    return new Request<>("mobile/push/getPendingMessages", new PendingMessages()).title("Getting pending commands").get();
  }

  public Request<PendingMessages> getPendingLoadUsers()
  {
    return new Request<>("mobile/push/getPendingLoadUsers", new PendingMessages()).get();
  }

  @Override
  public void setDevelServer(boolean isDevel)
  {
    super.setDevelServer(isDevel);
    // A different server has its own push message ids, so the stored last id is cleared.
    ScoringCommandManager.resetLastPushCommandId();
  }


  public static List<String> toResultIds(List<CompetitionUsersRow> rows)
  {
    CSList<String> result = list();
    for (CompetitionUsersRow row : rows)
    {
      // Rows without a result are skipped, so the list can be shorter than the input.
      if(is(row.result))
      {
        result.add(row.result.id());
      }
    }

    return result;
  }
}
