/*
 * Gets the device location through Google Play services' fused location API once the fine and
 * coarse location permissions have been requested. connect() asks for the permissions, then builds
 * and connects a GoogleApiClient; when it connects, updates start only if a subclass overrides
 * shouldStartUpdating(). Position reads prefer the latest pushed update and otherwise ask the
 * fused API for its last known location. The country code is worked out from that position by
 * reverse geocoding. disconnect() stops updates before dropping the client, so the listener is
 * removed while the client may still be connected.
 */
package cs.rcherz.model.main;

import android.Manifest;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import cs.android.viewbase.CSContextController;
import cs.android.viewbase.CSViewController;
import cs.java.lang.CSLang;

import java.io.IOException;
import java.util.List;

import static cs.java.lang.CSLang.is;
import static cs.java.lang.CSLang.no;
import static cs.java.lang.CSLang.set;

public class LocationManager extends CSContextController implements LocationListener
{
    /**
     * Null until connectImpl runs and again after disconnect, so every use checks for null first.
     */
    private GoogleApiClient _apiClient;
    private String _countryCode;
    /**
     * Stops the listener from being registered twice, and lets stopUpdating return early when
     * nothing was requested.
     */
    private boolean _isUpdating;
    /**
     * Newest position from onLocationChanged. It is cleared in stopUpdating so that reads fall
     * back to the fused API's last known location.
     */
    private Location _lastLocationFromUpdate;

    public void connect(CSViewController context)
    {
        // connectImpl is passed as the callback of the permission request, so no client is built
        // before that request completes.
        context.requestPermissions(CSLang.list(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), () -> connectImpl());
    }

    private void connectImpl()
    {
        // A client that is already connected is kept as it is rather than rebuilt.
        if (isConnected()) return;

        _apiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
        {
            @Override public void onConnected(Bundle a_bundle)
            {
                onLocationClientConnected();
            }

            @Override public void onConnectionSuspended(int a_cause)
            {
                CSLang.warn("LocationManager onConnectionSuspended");
            }
        }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener()
        {
            @Override public void onConnectionFailed(ConnectionResult a_result)
            {
                CSLang.error("LocationManager onConnectionFailed");
            }
        }).build();

        // Connecting is asynchronous; onConnected later calls onLocationClientConnected, which
        // decides whether to start updates.
        _apiClient.connect();
        CSLang.info("LocationManager connect");
    }

    // Subclasses return true to receive continuous location updates once connected.
    protected boolean shouldStartUpdating()
    {
        return false;
    }

    @SuppressWarnings("unused")
    protected void disconnect()
    {
        // Stopping first lets removeLocationUpdates run while the client can still be connected.
        if (_isUpdating) stopUpdating();

        if (is(_apiClient))
        {
            if (_apiClient.isConnected() || _apiClient.isConnecting())
            {
                _apiClient.disconnect();
            }
            _apiClient = null;
        }

        CSLang.info("LocationManager disconnect");
    }

    public String countryCode()
    {
        // Only a code that was found is cached; while there is no location or address, each call
        // tries the geocoder again.
        if (no(_countryCode))
        {
            _countryCode = getCountryCodeFromLastLocation();
        }

        if (is(_countryCode)) return _countryCode;

        // Fallback when geocoding gives nothing: the country of the configuration locale, as a
        // three-letter ISO code.
        return getResources().getConfiguration().locale.getISO3Country();
    }

    @SuppressWarnings("unused")
    public boolean hasLocation()
    {
        return is(getLastLocation());
    }

    @SuppressWarnings("unused")
    public double latitude()
    {
        if (is(getLastLocation())) return getLastLocation().getLatitude();
        // Returns 0 when no location is known; hasLocation tells this apart from a real coordinate
        // of 0.
        return 0;
    }

    @SuppressWarnings("unused")
    public double longitude()
    {
        if (is(getLastLocation())) return getLastLocation().getLongitude();
        return 0;
    }

    private void startUpdating()
    {
        if (_isUpdating) return;
        // Requesting updates needs a connected client; onLocationClientConnected is the caller
        // once connection succeeds.
        if (!isConnected()) return;

        try
        {
            LocationRequest request = LocationRequest.create();
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            LocationServices.FusedLocationApi.requestLocationUpdates(_apiClient, request, this);
            _isUpdating = true;
            CSLang.info("LocationManager startedUpdating");
        }
        catch (SecurityException e)
        {
            // Thrown when location permission is missing; _isUpdating stays false, so a later call
            // can try again.
            CSLang.error(e);
        }
    }

    private void stopUpdating()
    {
        if (!_isUpdating) return;

        _lastLocationFromUpdate = null;

        if (isConnected()) LocationServices.FusedLocationApi.removeLocationUpdates(_apiClient, this);
        _isUpdating = false;

        CSLang.info("LocationManager stopUpdating");
    }

    private String getCountryCodeFromLastLocation()
    {
        try
        {
            Location location = getLastLocation();

            if (no(location)) return null;

            // Geocoder does a blocking lookup for at most one address; an IOException is logged as
            // a warning and the method returns null.
            List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);

            if (set(addresses))
            {
                return addresses.get(0).getCountryCode();
            }
        }
        catch (IOException e)
        {
            CSLang.warn(e);
        }

        return null;
    }

    private Location getLastLocation()
    {
        // A pushed update takes priority over the fused API's cached last location.
        if (is(_lastLocationFromUpdate)) return _lastLocationFromUpdate;

        try
        {
            if (no(_apiClient)) return null;

            // This can be null when the fused provider has no fix yet.
            return LocationServices.FusedLocationApi.getLastLocation(_apiClient);
        }
        catch (SecurityException e)
        {
            CSLang.error(e);
            return null;
        }
    }

    private void onLocationClientConnected()
    {
        CSLang.info("LocationManager onLocationClientConnected");

        if (shouldStartUpdating()) startUpdating();
    }

    @Override public void onLocationChanged(Location a_location)
    {
        _lastLocationFromUpdate = a_location;
        CSLang.info("onLocationChanged", a_location.getLatitude(), a_location.getLongitude(), a_location.getProvider(), a_location.getAccuracy());
    }

    private boolean isConnected()
    {
        return is(_apiClient) && _apiClient.isConnected();
    }
}
