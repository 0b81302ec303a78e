// Stand-in for the maker's cs.android framework: the selected options menu item, written from its callers in src/main/java.
package cs.android.viewbase;

import android.view.MenuItem;

public class CSOnMenuItem
{
    private final MenuItem _item;
    boolean _consumed;

    CSOnMenuItem(MenuItem item)
    {
        _item = item;
    }

    /**
     * True once, for the first handler asking for the selected item's id.
     */
    public boolean consume(int itemId)
    {
        if (_consumed || _item.getItemId() != itemId) return false;
        _consumed = true;
        return true;
    }
}
