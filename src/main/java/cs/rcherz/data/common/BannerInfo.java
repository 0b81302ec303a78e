/*
 * Reads banner settings from the server data and, when showBanner is true, builds a standard-size
 * publisher ad view for the banner's ad unit, requests an ad and appends the view to the given
 * layout.
 */
package cs.rcherz.data.common;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import cs.android.json.CSJSONData;
import cs.rcherz.data.main.ServerData;

public class BannerInfo extends ServerData
{
  public boolean showBanner()
  {
    return getBoolean( "showBanner" );
  }

  public String adUnitID()
  {
    return banner().getString( "adUnitID" );
  }

  public CSJSONData banner()
  {
    return getData( "banner" );
  }

  public void initBanner( Context in_context, ViewGroup in_linearLayout )
  {
    // adUnitID reads the nested banner object only inside this branch, so that object is only
    // needed when showBanner is true.
    if ( showBanner() )
    {
      PublisherAdView publisherAdView = new PublisherAdView( in_context );
          publisherAdView.setAdSizes( AdSize.BANNER );
          publisherAdView.setAdUnitId( adUnitID() );

          PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder().build();
          publisherAdView.loadAd( publisherAdRequest );

          in_linearLayout.addView( publisherAdView );
    }
  }
}
