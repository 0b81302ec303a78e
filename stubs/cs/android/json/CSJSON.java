// Stand-in for the maker's cs.android framework: JSON over org.json, written from its callers in src/main/java.
package cs.android.json;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Map;

public final class CSJSON
{
    private CSJSON()
    {
    }

    public static CSJSONObject createObject()
    {
        return new CSJSONObject(new JSONObject());
    }

    public static CSJSONArray createArray(Object... items)
    {
        CSJSONArray array = new CSJSONArray(new JSONArray());
        for (Object item : items) array.add(item);
        return array;
    }

    public static String toJSONString(Object value)
    {
        Object json = JSONObject.wrap(unwrap(value));
        return json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
    }

    public static CSJSONType parse(String text)
    {
        try
        {
            return wrap(new JSONTokener(text).nextValue());
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    public static CSJSONObject toObject(Map<?, ?> map)
    {
        return new CSJSONObject((JSONObject) unwrap(map));
    }

    static CSJSONType wrap(Object value)
    {
        if (value instanceof JSONObject) return new CSJSONObject((JSONObject) value);
        if (value instanceof JSONArray) return new CSJSONArray((JSONArray) value);
        return value == null ? null : new CSJSONType(value);
    }

    static Object unwrap(Object value)
    {
        if (value instanceof CSJSONType) return ((CSJSONType) value)._value;
        if (value instanceof CSJSONData) return ((CSJSONData) value).object()._value;
        if (value instanceof Map)
        {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                try
                {
                    json.put(String.valueOf(entry.getKey()), unwrap(entry.getValue()));
                }
                catch (Exception e)
                {
                    throw new IllegalArgumentException(e);
                }
            return json;
        }
        if (value instanceof Iterable)
        {
            JSONArray json = new JSONArray();
            for (Object item : (Iterable<?>) value) json.put(unwrap(item));
            return json;
        }
        return value;
    }
}
