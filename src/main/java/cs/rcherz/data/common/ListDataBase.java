/*
 * Base for JSON lists stored under one key. values() builds the list on first use from the key
 * given to the constructor, using this object as the item factory, and caches it. at and count
 * read through that cache.
 */
package cs.rcherz.data.common;

import cs.android.json.CSJSONData;
import cs.java.callback.CSReturn;
import cs.java.collections.CSList;
import cs.java.lang.CSValues;
import cs.rcherz.data.main.ServerData;

import static cs.java.lang.CSLang.*;

public abstract class ListDataBase<T extends CSJSONData> extends ServerData implements CSReturn<T>, CSValues<T> {

    protected CSList<T> _list;

    private final String _id;

    public ListDataBase(String id) {
        _id = id;
    }

    @Override
    public CSList<T> values() {
        return is(_list) ? _list : (_list = createList(_id, this));
    }

    public T at(int pos) {
        return values().at(pos);
    }

    public int count() {
        return values().count();
    }

}
