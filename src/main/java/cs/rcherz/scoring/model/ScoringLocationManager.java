/*
 * Ties location updates to a stored boolean preference, and location updates are meant to happen
 * only while scoring is started. initialize and the setter connect or disconnect the inherited
 * location manager according to that setting.
 */
package cs.rcherz.scoring.model;

import cs.android.model.CSSettings;
import cs.android.viewbase.CSViewController;
import cs.rcherz.model.main.LocationManager;

public class ScoringLocationManager extends LocationManager
{
  private static final String RCHERZ_LOCATION_UPDATE = "rcherz_location_update";

  public void initialize(CSViewController context)
  {
    if(updateWhenScoring())
    {
      connect(context);
    }
  }

  public boolean updateWhenScoring()
  {
    // When isAmazonBuild() is true, no updates are made, whatever the stored value.
    if(ScoringModel.model().isAmazonBuild())
    {
      return false;
    }

    return CSSettings.get().loadBoolean(RCHERZ_LOCATION_UPDATE, false);
  }

  public void updateWhenScoring(boolean updateLocationWhenScoring, CSViewController context)
  {
    CSSettings.get().save(RCHERZ_LOCATION_UPDATE, updateLocationWhenScoring);
    if(updateWhenScoring())
    {
      connect(context);
    }
    else
    {
      disconnect();
    }
  }

  @Override
  public boolean shouldStartUpdating()
  {
    return ScoringModel.model().scoring().isStarted() && updateWhenScoring();
  }
}
