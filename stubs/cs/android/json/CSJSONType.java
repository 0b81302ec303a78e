// Stand-in for the maker's cs.android framework: JSON over org.json, written from its callers in src/main/java.
package cs.android.json;

import java.util.Map;

public class CSJSONType
{
    final Object _value;

    CSJSONType(Object value)
    {
        _value = value;
    }

    public CSJSONObject asObject()
    {
        return this instanceof CSJSONObject ? (CSJSONObject) this : null;
    }

    public Map<String, String> asMap()
    {
        return null;
    }

    @Override
    public String toString()
    {
        return String.valueOf(_value);
    }
}
