// Stand-in for the maker's cs.android framework: the options menu being created or prepared, written from its callers in src/main/java.
package cs.android.viewbase;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class CSOnMenu
{
    private final Menu _menu;
    private final MenuInflater _inflater;

    CSOnMenu(Menu menu, MenuInflater inflater)
    {
        _menu = menu;
        _inflater = inflater;
    }

    public Menu asMenu()
    {
        return _menu;
    }

    public void inflate(int menuRes)
    {
        _inflater.inflate(menuRes, _menu);
    }

    public void show(int itemId)
    {
        setVisible(itemId, true);
    }

    public void hide(int itemId)
    {
        setVisible(itemId, false);
    }

    private void setVisible(int itemId, boolean visible)
    {
        MenuItem item = _menu.findItem(itemId);
        if (item != null) item.setVisible(visible);
    }
}
