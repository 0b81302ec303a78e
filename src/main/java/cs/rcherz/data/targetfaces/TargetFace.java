/*
 * Wraps one target-face JSON object, reading each field by key on every call and building its ring
 * list once from the "rings" array.
 */
package cs.rcherz.data.targetfaces;

import cs.android.json.CSJSONData;
import cs.android.json.CSJSONType;
import cs.java.collections.CSList;
import cs.java.lang.CSLang;
import cs.rcherz.data.common.FormatRing;

public class TargetFace extends CSJSONData
{
    public boolean hasX()
    {
        // Any text other than "true" (case ignored), including a missing key, gives false.
        return Boolean.parseBoolean(getString("has_x"));
    }

    public String id()
    {
        return getString("id");
    }

    private CSList<FormatRing> _rings;

    public String name()
    {
        return getString("name");
    }

    public CSList<FormatRing> rings()
    {
        // The parsed list is kept in _rings, so later calls skip re-parsing.
        if (CSLang.no(_rings))
        {
            _rings = CSLang.list();

            for (CSJSONType eachRing : getArray("rings"))
            {
                _rings.add(load(new FormatRing(), eachRing.asObject()));
            }
        }

        return _rings;
    }

    public String XValue()
    {
        return getString("x_value");
    }
}
