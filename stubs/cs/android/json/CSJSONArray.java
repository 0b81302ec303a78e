// Stand-in for the maker's cs.android framework: JSON over org.json, written from its callers in src/main/java.
package cs.android.json;

import org.json.JSONArray;

import java.util.Iterator;

public class CSJSONArray extends CSJSONType implements Iterable<CSJSONType>
{
    final JSONArray _json;

    CSJSONArray(JSONArray json)
    {
        super(json);
        _json = json;
    }

    public CSJSONArray add(Object item)
    {
        _json.put(CSJSON.unwrap(item));
        return this;
    }

    public CSJSONObject getObject(int index)
    {
        return CSJSON.wrap(_json.opt(index)).asObject();
    }

    public String toJSONString()
    {
        return _json.toString();
    }

    @Override
    public Iterator<CSJSONType> iterator()
    {
        return new Iterator<CSJSONType>()
        {
            private int _index;

            public boolean hasNext()
            {
                return _index < _json.length();
            }

            public CSJSONType next()
            {
                return CSJSON.wrap(_json.opt(_index++));
            }
        };
    }
}
