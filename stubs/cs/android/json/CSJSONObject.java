// Stand-in for the maker's cs.android framework: JSON over org.json, written from its callers in src/main/java.
package cs.android.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CSJSONObject extends CSJSONType
{
    final JSONObject _json;

    CSJSONObject(JSONObject json)
    {
        super(json);
        _json = json;
    }

    public CSJSONObject put(String key, Object value)
    {
        try
        {
            if (value == null) _json.remove(key);
            else _json.put(key, CSJSON.unwrap(value));
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public CSJSONArray getArray(String key)
    {
        Object value = _json.opt(key);
        return value instanceof org.json.JSONArray ? new CSJSONArray((org.json.JSONArray) value) : null;
    }

    public String getString(String key)
    {
        Object value = _json.opt(key);
        return value == null || value == JSONObject.NULL ? null : String.valueOf(value);
    }

    @Override
    public Map<String, String> asMap()
    {
        Map<String, String> map = new LinkedHashMap<>();
        for (Iterator<String> keys = _json.keys(); keys.hasNext(); )
        {
            String key = keys.next();
            map.put(key, getString(key));
        }
        return map;
    }

    public String toJSONString()
    {
        return _json.toString();
    }
}
