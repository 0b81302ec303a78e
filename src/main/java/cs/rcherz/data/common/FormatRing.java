/*
 * One ring of a target face read from JSON: its diameter, colours, outer index and value.
 */
package cs.rcherz.data.common;

import cs.android.json.CSJSONData;

import static cs.java.lang.CSLang.*;

public class FormatRing extends CSJSONData {

    public static final String MISS_VALUE = "M";

    public int diameterMM() {
        // The diameter is stored as a string under "diameter_mm" and converted with asInt.
        return asInt(getString("diameter_mm"));
    }

    public String fillColor() {
        return getString("fillColor");
    }

    public Double outerIndex() {
        return getDouble("outerIndex");
    }

    public String strokeColor() {
        return getString("strokeColor");
    }

    public String value() {
        return getString("value");
    }

}
