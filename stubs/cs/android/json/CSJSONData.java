// Stand-in for the maker's cs.android framework: JSON over org.json, written from its callers in src/main/java.
package cs.android.json;

import org.json.JSONObject;

import cs.java.callback.CSReturn;
import cs.java.collections.CSList;

public class CSJSONData
{
    private CSJSONObject _object;
    private int _index;

    public CSJSONData()
    {
        this(CSJSON.createObject());
    }

    public CSJSONData(CSJSONObject json)
    {
        _object = json;
    }

    public CSJSONObject object()
    {
        return _object;
    }

    public CSJSONObject cloneObject()
    {
        return CSJSON.parse(_object.toJSONString()).asObject();
    }

    public void load(CSJSONObject json)
    {
        _object = json;
    }

    public void load(CSJSONData data)
    {
        load(data.object());
    }

    public <T extends CSJSONData> T load(T item, String key)
    {
        CSJSONObject child = get(key);
        if (child == null) put(key, item.object());
        else item.load(child);
        return item;
    }

    public <T extends CSJSONData> T load(T item, CSJSONObject json)
    {
        item.load(json);
        return item;
    }

    public <T extends CSJSONData> CSList<T> createList(String key, CSReturn<T> factory)
    {
        CSList<T> list = new CSList<>();
        CSJSONArray array = getArray(key);
        if (array == null) return list;
        for (CSJSONType element : array)
        {
            T item = factory.invoke();
            if (element instanceof CSJSONObject) item.load((CSJSONObject) element);
            ((CSJSONData) item)._index = list.size();
            list.add(item);
        }
        return list;
    }

    public <T extends CSJSONData> CSList<T> createList(String key, Class<T> type)
    {
        return createList(key, () -> cs.java.lang.CSLang.newInstance(type));
    }

    public int index()
    {
        return _index;
    }

    public CSJSONObject get(String key)
    {
        Object value = raw(key);
        return value instanceof JSONObject ? new CSJSONObject((JSONObject) value) : null;
    }

    public void put(String key, Object value)
    {
        _object.put(key, value);
    }

    public void clear(String key)
    {
        _object._json.remove(key);
    }

    public String getString(String key)
    {
        return _object.getString(key);
    }

    public Boolean getBoolean(String key)
    {
        Object value = raw(key);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        if (value instanceof String) return "true".equalsIgnoreCase((String) value) || "1".equals(value);
        return null;
    }

    public Integer getInteger(String key)
    {
        Double value = getDouble(key);
        return value == null ? null : value.intValue();
    }

    public Long getLong(String key)
    {
        Object value = raw(key);
        if (value instanceof Number) return ((Number) value).longValue();
        Double number = getDouble(key);
        return number == null ? null : number.longValue();
    }

    public Double getDouble(String key)
    {
        Object value = raw(key);
        if (value instanceof Number) return ((Number) value).doubleValue();
        try
        {
            return value instanceof String ? Double.valueOf(((String) value).trim()) : null;
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    public CSJSONData getData(String key)
    {
        CSJSONObject child = get(key);
        return child == null ? null : new CSJSONData(child);
    }

    public CSJSONArray getArray(String key)
    {
        return _object.getArray(key);
    }

    private Object raw(String key)
    {
        Object value = _object._json.opt(key);
        return value == JSONObject.NULL ? null : value;
    }
}
