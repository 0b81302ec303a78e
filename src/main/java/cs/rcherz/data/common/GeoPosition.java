/*
 * Latitude and longitude stored under key names the caller chooses, in a JSON object that may sit
 * at a path inside the given data. lat, lng, setLat and setLng read and write the raw strings.
 * latitude and longitude parse those strings to doubles, and hasPosition checks both parsed
 * values.
 */
package cs.rcherz.data.common;

import cs.android.json.CSJSONData;
import cs.rcherz.data.main.ServerData;

import static cs.java.lang.CSLang.*;

public class GeoPosition extends ServerData {

    /**
     * The keys come from the owner, so CompetitionLocation can use "lat" and "lon" here.
     */
    private String _latKey;
    private String _lngKey;

    public GeoPosition(CSJSONData data, String path, String latKey, String lngKey) {
        super(data, path);
        _latKey = latKey;
        _lngKey = lngKey;
    }

    public GeoPosition(CSJSONData data, String latKey, String lngKey) {
        super(data);
        _latKey = latKey;
        _lngKey = lngKey;

    }

    public String lat() {
        return getString(_latKey);
    }

    public String lng() {
        return getString(_lngKey);
    }

    public boolean hasPosition() {
        // Tests the parsed doubles through allSet, not the raw strings.
        return allSet(latitude(), longitude());
    }

    public double latitude() {
        return asDouble(lat());
    }

    public double longitude() {
        return asDouble(lng());
    }

    public void setLat(String lat) {
        put(_latKey, lat);
    }

    public void setLng(String lng) {
        put(_lngKey, lng);
    }

}
