// Stand-in for the maker's cs.android framework: a SearchView in an options menu item, written from its callers in src/main/java.
package cs.android.view;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import cs.android.viewbase.CSOnMenu;
import cs.android.viewbase.CSViewController;
import cs.java.callback.CSRunWith;

/**
 * Puts a SearchView into the menu item whenever the menu is prepared and reports every query change.
 */
public class CSSearchController extends CSViewController
{
    private final int _menuItemId;
    private boolean _expanded;
    private CSRunWith<String> _onQuery;
    private String _query = "";

    public CSSearchController(CSViewController parent, int menuItemId)
    {
        super(parent);
        _menuItemId = menuItemId;
        menu(menuItemId);
    }

    public CSSearchController expanded(boolean expanded)
    {
        _expanded = expanded;
        return this;
    }

    public CSSearchController setQueryListener(CSRunWith<String> onQuery)
    {
        _onQuery = onQuery;
        return this;
    }

    public String query()
    {
        return _query;
    }

    @Override
    protected void onPrepareOptionsMenu(CSOnMenu menu)
    {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.asMenu().findItem(_menuItemId);
        if (item == null) return;
        SearchView search;
        if (item.getActionView() instanceof SearchView) search = (SearchView) item.getActionView();
        else
        {
            Context context = getActionBar() != null ? getActionBar().getThemedContext() : activity();
            item.setActionView(search = new SearchView(context));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        // The menu is built anew on each change; a running search is put back.
        if (_expanded || !_query.isEmpty()) item.expandActionView();
        search.setQuery(_query, false);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                search.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query)
            {
                _query = query;
                if (_onQuery != null) _onQuery.run(query);
                return true;
            }
        });
    }
}
