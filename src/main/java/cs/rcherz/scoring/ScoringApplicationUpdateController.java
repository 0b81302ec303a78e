/*
 * Offers an update of the scoring app whenever the model's update event fires with a URL. After
 * YES in the dialog, the APK is downloaded. Background protection is then turned off behind a
 * saved marker, and the installer is launched through a FileProvider content URI. On the next
 * creation after the update, the marker restores protection and is cleared.
 */
package cs.rcherz.scoring;

import java.util.List;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import cs.android.view.CSAlertDialog;
import cs.java.event.CSEvent;
import cs.java.lang.CSLang;
import cs.rcherz.data.common.FileData;
import cs.rcherz.model.request.DownloadRequest;
import cs.rcherz.scoring.model.ScoringModel;
import cs.rcherz.scoring.view.ScoringActivityController;
import cs.rcherz.view.main.RcherzController;

public class ScoringApplicationUpdateController extends RcherzController
{
  /**
   * Settings key for a one-shot marker, saved only when protection was on before an install and
   * cleared on the next restore.
   */
  private static final String AFTER_APPLICATION_UPDATE_RESTORE_BACKGROUND_PROTECT = "after_application_update_restore_background_protect";

  private CSEvent.EventRegistration _eventUpdateApplicationRegistration;

  public ScoringApplicationUpdateController( ScoringActivityController in_parent )
  {
    super( in_parent );

    //------------ restore former background-protect
    if ( ScoringModel.model().settings().loadBoolean( AFTER_APPLICATION_UPDATE_RESTORE_BACKGROUND_PROTECT ) )
    {
      // Clearing before re-enabling stops the restore from running again on later creations.
      ScoringModel.model().settings().clear( AFTER_APPLICATION_UPDATE_RESTORE_BACKGROUND_PROTECT );
      ScoringModel.model().settings().backgroundProtectMode( true );
    }

    // Kept so onDestroy can cancel it, and each fired URL opens a new confirmation dialog.
    _eventUpdateApplicationRegistration = ScoringModel.model().scoring().eventUpdateApplication
        .add( ( in_eventRegistration, in_url ) -> askStartUpdate( in_url ) );
  }

  public void askStartUpdate( final String in_url )
  {
    new CSAlertDialog( this ).show( "Scoring application update", "Do you really want to update scoring to latest version on server", "YES", "NO", ( in_button, in_dialog ) ->
    {
      // Any other button, including NO, closes the dialog without downloading.
      if ( "YES".equals( in_button ) )
      {
        updateScoringApplication( in_url );
      }
    } );
  }

  private void updateScoringApplication( final String in_url )
  {
    response( new DownloadRequest( this, in_url, "Scoring update", ".apk" ).start().onSuccess( this, in_data ->
    {
      // A success with no file data is logged as an error, and no install is attempted.
      if ( in_data == null )
      {
        CSLang.error( "updateScoringApplication, data was null" );
        return;
      }

      onDownloadSuccess( in_data );
    } ) );
  }

  private void onDownloadSuccess( FileData in_data )
  {
    //------------ if mode is background protected, we deactivate the protection during update
    if ( ScoringModel.model().settings().backgroundProtect() )
    {
      ScoringModel.model().settings().save( AFTER_APPLICATION_UPDATE_RESTORE_BACKGROUND_PROTECT, true );
      ScoringModel.model().settings().backgroundProtectMode( false );
    }

    // The downloaded file must lie in a path configured for this FileProvider authority, or
    // getUriForFile throws.
    Uri apkURI = FileProvider.getUriForFile( this, getString( R.string.file_provider_authorities ), in_data.file() );

    Intent promptInstall = new Intent( Intent.ACTION_VIEW ).addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION );
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
    {
      // From Jelly Bean on, the grant flag covers URIs in the clip data, so the APK URI is
      // attached there.
      promptInstall.setClipData( ClipData.newRawUri( "", apkURI ) );
    }

    if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT )
    {
      // Older versions need an explicit read grant for each package that can handle the intent.
      List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities( promptInstall, PackageManager.MATCH_DEFAULT_ONLY );
      for ( ResolveInfo resolveInfo : resInfoList )
      {
        grantUriPermission( resolveInfo.activityInfo.packageName, apkURI, Intent.FLAG_GRANT_READ_URI_PERMISSION );
      }
    }

    // It is started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set.
    getApplicationContext().startActivity( promptInstall.setDataAndType( apkURI, "application/vnd.android.package-archive" ) );
  }

  /**
   * This constructor registers no listener and skips the restore step.
   */
  public ScoringApplicationUpdateController( RcherzController in_parent )
  {
    super( in_parent );
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    // Guarded because the other constructor leaves the registration unset.
    if ( CSLang.is( _eventUpdateApplicationRegistration ) )
    {
      _eventUpdateApplicationRegistration.cancel();
    }
  }

}
