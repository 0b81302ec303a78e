/*
 * Shows a titled, searchable list of strings, reports the index of the tapped row in the
 * unfiltered list, and hides itself. A query change, load or onCreate rebuilds the filtered rows,
 * which keep each row's original index, and reloads the list adapter. The reload then selects the
 * preselected row if it passed the filter.
 */
package cs.rcherz.view.common;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cs.android.view.CSSearchController;
import cs.android.viewbase.CSInViewController;
import cs.java.callback.CSRunWith;
import cs.java.collections.CSIteration;
import cs.java.collections.CSList;
import cs.java.lang.CSLang;
import cs.java.lang.CSString;
import cs.rcherz.R;
import cs.rcherz.view.main.RcherzController;

public class SimpleRowsController extends RcherzController implements AdapterView.OnItemClickListener{


    //=========================================
    // Members
    //=========================================
    private String _title;
    private CSList<String> _rows;
    /**
     * Rows that pass the current search filter, each paired with its index in _rows; the adapter
     * displays them through Row.toString.
     */
    private final CSList<Row> _filteredRows = CSLang.list();
    private CSRunWith<Integer> _onItemSelected;
    private ListView _listView;
    /**
     * Text of the row to select on each reload, matched against the row text.
     */
    private String _selectedRow;
    private CSSearchController _search;

    //=========================================
    // Constructor
    //=========================================
    public SimpleRowsController(CSInViewController inViewController, String title, CSList<String> rows, CSRunWith<Integer> onItemSelected) {
        super(inViewController, layout(R.layout.simple_rows));

        _search = new CSSearchController(this, R.id.menu_search);

        _title = title;
        _rows = rows;
        _onItemSelected = onItemSelected;

        // The search starts collapsed.
        _search.expanded(false).setQueryListener(new CSRunWith<String>() {
            @Override
            public void run(String query) {

                filterRows();
            }
        });

    }

    public void load(CSList<String> rows) {

        _rows = rows;

        filterRows();
    }

    public SimpleRowsController selected(String row) {

        _selectedRow = row;
        return this;
    }

    //=========================================
    // Overrides
    //=========================================
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Hides before notifying, so the callback runs with this controller already hidden.
        hide();

        // The position counts within the filtered list, so it is mapped back through Row.index.
        // For rows x, ab and cab with query ab, positions 0 and 1 report 1 and 2.
        if (CSLang.is(_onItemSelected))
            _onItemSelected.run(_filteredRows.at(position).index);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        view(R.id.items_list_title).text(_title);

        _listView = view(R.id.items_list).asListView();

        _listView.setOnItemClickListener(this);

        // The first filter runs here, after _listView is set, because reload writes to it.
        filterRows();
    }

    private void reload() {

        _listView.setAdapter(new ArrayAdapter(this, R.layout.simple_row, _filteredRows));

        _listView.setSelection(getSelectedIndex());

    }

    private int getSelectedIndex() {

        // position within the filtered list, as shown by the adapter
        for (int position = 0; position < _filteredRows.size(); position++) {

            if (CSLang.equal(_filteredRows.at(position).row, _selectedRow))
                return position;
        }


        // -1 means no filtered row matches, for example when the filter hid the selected row.
        return -1;
    }

    private void filterRows() {

        _filteredRows.clear();

        CSIteration<String> iterate= CSLang.iterate(_rows);

        for (String row : iterate) {

            // An empty query keeps every row; otherwise a row stays only if it contains the query,
            // ignoring case.
            if (!CSLang.empty(_search.query())
                    && !CSString.containsCaseInsensitive(row,_search.query()))
                continue;

            // iterate.index() is the iteration position within _rows, and it is kept so that
            // clicks report the unfiltered index.
            _filteredRows.add(new Row(iterate.index(), row));

        }

        reload();

    }

    /**************************************
     * Types
     **************************************/
    public class Row {

        public final int index;
        public final String row;

        public Row(int index, String row) {
            this.index = index;
            this.row = row;
        }

        @Override
        public String toString() {
            return row;
        }
    }

}
