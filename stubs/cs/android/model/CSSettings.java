// Stand-in for the maker's cs.android framework: settings over SharedPreferences, written from its callers in src/main/java.
package cs.android.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import cs.android.CSAndroidApplication;
import cs.android.json.CSJSON;
import cs.android.json.CSJSONArray;
import cs.android.json.CSJSONData;
import cs.android.json.CSJSONType;

public class CSSettings
{
    private static CSSettings _instance;
    private final Context _context;
    private final SharedPreferences _preferences;

    public CSSettings()
    {
        Context context = _context = CSAndroidApplication.instance();
        _preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static CSSettings get()
    {
        if (_instance == null || _instance._context != CSAndroidApplication.instance()) _instance = new CSSettings();
        return _instance;
    }

    private Object value(String key)
    {
        return _preferences.getAll().get(key);
    }

    public String loadString(String key)
    {
        return loadString(key, null);
    }

    public String loadString(String key, String def)
    {
        Object value = value(key);
        return value == null ? def : String.valueOf(value);
    }

    public boolean loadBoolean(String key)
    {
        return loadBoolean(key, false);
    }

    public boolean loadBoolean(String key, boolean def)
    {
        Object value = value(key);
        return value == null ? def : value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public int loadInteger(String key, int def)
    {
        Object value = value(key);
        if (value instanceof Number) return ((Number) value).intValue();
        try
        {
            return value == null ? def : Integer.parseInt(String.valueOf(value).trim());
        }
        catch (NumberFormatException e)
        {
            return def;
        }
    }

    public CSJSONArray loadArray(String key)
    {
        String text = loadString(key);
        CSJSONType json = text == null ? null : CSJSON.parse(text);
        return json instanceof CSJSONArray ? (CSJSONArray) json : null;
    }

    public <T extends CSJSONData> T load(T item, String key)
    {
        String text = loadString(key);
        CSJSONType json = text == null ? null : CSJSON.parse(text);
        if (json != null && json.asObject() != null) item.load(json.asObject());
        return item;
    }

    public void save(String key, String value)
    {
        if (value == null) clear(key);
        else _preferences.edit().putString(key, value).apply();
    }

    public void save(String key, boolean value)
    {
        _preferences.edit().putBoolean(key, value).apply();
    }

    public void save(String key, int value)
    {
        _preferences.edit().putInt(key, value).apply();
    }

    public void save(String key, CSJSONData value)
    {
        save(key, value == null ? null : value.object().toJSONString());
    }

    public void save(String key, List<? extends CSJSONData> values)
    {
        if (values == null || values.isEmpty())
        {
            clear(key);
            return;
        }
        CSJSONArray array = CSJSON.createArray();
        for (CSJSONData value : values) array.add(value);
        save(key, array.toJSONString());
    }

    public void clear(String key)
    {
        _preferences.edit().remove(key).apply();
    }
}
