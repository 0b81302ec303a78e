/*
 * Singleton model of the scoring app: initialize() stores a new ScoringModel as the shared
 * instance and registers it for push, and model() casts it back. The server and Scoring are
 * created lazily on first access, with Scoring initialized right after construction. Settings, the
 * command manager and the location manager are created with the model. Push commands go to the
 * command manager, and competition mode is kept in settings with a change event.
 */
package cs.rcherz.scoring.model;

import android.content.Context;

import cs.java.event.CSEvent;
import cs.rcherz.model.main.RcherzModel;
import cs.rcherz.push.RcherzPushManager;

import static cs.java.lang.CSLang.*;

public class ScoringModel extends RcherzModel
{
  private ScoringSettings _settings = new ScoringSettings();
  private ScoringCommandManager _commandManager = new ScoringCommandManager();
  private ScoringLocationManager _locationManager = new ScoringLocationManager();
  private Scoring _scoring;
  private ScoringServer _server;
  public final CSEvent<Boolean> eventCompetitionModeChange = event();
  private static final String IS_COMPETITION_MODE = "isCompetitionMode";

  @Override
  public String name()
  {
    return "RcherzScoring";
  }

  public static void initialize()
  {
    _instance = new ScoringModel();
    RcherzPushManager.registerPush(_instance);
  }

  public static ScoringModel model()
  {
    // Valid only after initialize() has run; before that it returns whatever _instance holds.
    return (ScoringModel)_instance;
  }

  @Override
  public ScoringServer server()
  {
    if(no(_server))
    {
      _server = new ScoringServer(this);
    }
    return _server;
  }

  public ScoringSettings settings()
  {
    return _settings;
  }

  @Override
  public ScoringLocationManager location()
  {
    return _locationManager;
  }

  public Scoring scoring()
  {
    if(no(_scoring))
    {
      // initialize() runs once, right after construction, because later calls return the cached
      // instance.
      _scoring = new Scoring();
      _scoring.initialize();
    }
    return _scoring;
  }

  public ScoringCommandManager commands()
  {
    return _commandManager;
  }

  @Override
  public boolean isAmazonBuild()
  {
    return false;
  }

  @Override
  public boolean isScoringApp()
  {
    return true;
  }

  @Override
  public boolean isDebugBuild()
  {
    return false;
  }

  @Override
  public void onCommandReceived(String command, String argument, String pushCommandId, Context context)
  {
    // The Context argument is not used; the command manager wakes the device itself.
    _commandManager.executeCommandAndWake(command, argument, pushCommandId);
  }

  public void competitionMode(boolean isCompetitionMode)
  {
    // The value is saved before the event fires, so listeners that call isCompetitionMode see the
    // new value.
    settings().save(IS_COMPETITION_MODE, isCompetitionMode);
    fire(eventCompetitionModeChange, isCompetitionMode);
  }

  public boolean isCompetitionMode()
  {
    return settings().loadBoolean(IS_COMPETITION_MODE, false);
  }
}
