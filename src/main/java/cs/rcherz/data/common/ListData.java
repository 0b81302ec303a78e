/*
 * Typed JSON list whose items are created by reflection from the stored item class. Static helpers
 * sort a list in place by id or by name.
 */
package cs.rcherz.data.common;

import cs.android.json.CSJSONData;
import cs.java.lang.CSID;
import cs.java.lang.CSName;

import java.util.Collections;
import java.util.Comparator;

import static cs.java.lang.CSLang.*;

public class ListData<T extends CSJSONData> extends ListDataBase<T> {

    private Class<T> _itemsClass;

    public ListData(String id, Class<T> itemsClass) {
        super(id);
        _itemsClass = itemsClass;
    }

    public static void sortById(ListData<? extends CSID> entities) {
        // Reorders the cached values() list itself, and calls compareTo on o1's id, so a null id
        // throws.
        Collections.sort(entities.values(), new Comparator<CSID>() {
            @Override
            public int compare(CSID o1, CSID o2) {
                return o1.id().compareTo(o2.id());
            }
        });
    }

    public static void sortByName(ListData<? extends CSName> entities) {
        Collections.sort(entities.values(), new Comparator<CSName>() {
            @Override
            public int compare(CSName o1, CSName o2) {
                return o1.name().compareTo(o2.name());
            }
        });
    }

    @Override
    public T invoke() {
        // ListDataBase passes this object to createList as the item factory, so each item is a new
        // instance of the class given to the constructor.
        return newInstance(_itemsClass);
    }

    public int indexOf(T data) {
        return values().index(data);
    }

}
