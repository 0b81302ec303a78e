/*
 * Address and coordinates of a competition, read and written through keys of the object handed in
 * by Competition.location(). fullAddress joins the address, city and country name with ", ".
 * setCountry stores the country's name and code together. geo returns a cached GeoPosition at
 * "geoPosition" that uses the keys "lat" and "lon".
 */
package cs.rcherz.data.competition;

import cs.android.json.CSJSONData;
import cs.rcherz.data.common.Country;
import cs.rcherz.data.common.GeoPosition;
import cs.rcherz.data.main.ServerData;

import static cs.java.lang.CSLang.*;

public class CompetitionLocation extends ServerData {

    private GeoPosition _geoPosition;

    public CompetitionLocation(CSJSONData src) {
        super(src.object());
    }

    public String countryName() {
        return getString("countryName");
    }

    public String countryCode() {
        return getString("countryCode");
    }

    public String city() {
        return getString("city");
    }

    public String address() {
        return getString("address");
    }

    public String zipCode() {
        return getString("zipCode");
    }

    public String fullAddress() {
        return asString(", ", address(), city(), countryName());
    }

    public GeoPosition geo() {
        return no(_geoPosition) ? (_geoPosition = new GeoPosition(this, "geoPosition", "lat", "lon")) : _geoPosition;
    }

    public void setCountry(Country country) {
        // Both keys are written together so the stored name and code always refer to the same
        // country.
        put("countryName", country.name());
        put("countryCode", country.id());
    }

    public void setAddress(String address) {
        put("address", address);
    }

    public void setCity(String city) {
        put("city", city);
    }

    public void setZip(String zip) {
        put("zipCode", zip);
    }
}
