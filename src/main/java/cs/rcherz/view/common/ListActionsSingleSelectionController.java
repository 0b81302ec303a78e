/*
 * Opens a dialog of choices from an array resource whenever a list row is clicked or long-clicked.
 * It runs each registered action whose id equals the chosen index, passing it the row's data.
 * Actions are registered with listAction and given callbacks with onClick, and the click listeners
 * are attached to the list in onCreate.
 */
package cs.rcherz.view.common;

import android.view.View;
import android.widget.AdapterView;

import cs.android.view.CSAlertDialog;
import cs.android.view.list.CSListController;
import cs.android.viewbase.CSViewController;
import cs.java.callback.CSRunWith;
import cs.java.collections.CSList;
import cs.java.lang.CSLang;

public class ListActionsSingleSelectionController<RowType> extends CSViewController implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    //=========================================
    // Members
    //=========================================
    private CSList<CSSingleSelectionMenuItem> _menuItems = CSLang.list();
    private CSListController<RowType> _listController;
    /**
     * Array resource that lists the dialog's choices; registered action ids are compared with the
     * index of the chosen entry.
     */
    private int _arrayId;


    //=========================================
    // Constructors
    //=========================================
    public ListActionsSingleSelectionController(CSViewController superController, CSListController<RowType> listController, int arrayId) {
        super(superController);

        _listController = listController;
        _arrayId = arrayId;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        _listController.asAbsListView().setOnItemClickListener(this);
        _listController.asAbsListView().setOnItemLongClickListener(this);

    }

    /**
     * The menuId given here must equal the position of the choice in the array resource, because
     * that index is what the dialog reports.
     */
    public ListActionsSingleSelectionController<RowType>.CSSingleSelectionMenuItem listAction(int menuId) {

        return _menuItems.put(new CSSingleSelectionMenuItem(menuId));

    }

    //=========================================
    // Overrides
    //=========================================

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {

        //Items Array
        CSAlertDialog dialog = new CSAlertDialog(this);

        dialog.create("", _arrayId, "Cancel", new CSRunWith<Integer>() {
            @Override
            public void run(Integer which) {

                // Every matching action runs. The row is looked up with the clicked item's id cast
                // to int, not with its position.
                for (CSSingleSelectionMenuItem action : _menuItems)
                    if (action.id() == which)
                        action.run(_listController.dataAt((int) id));
            }
        });

        dialog.show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        // A long click shows the same dialog, and returning true marks the long click as handled.
        onItemClick(parent, view, position, id);
        return true;
    }

    /**************************************
     * Classes
     **************************************/
    public class CSSingleSelectionMenuItem {

        private CSRunWith<RowType> _run;
        private int _id;

        public CSSingleSelectionMenuItem(int id) {

            _id = id;
        }

        public ListActionsSingleSelectionController<RowType>.CSSingleSelectionMenuItem onClick(CSRunWith<RowType> run) {
            _run = run;
            return this;
        }

        public int id() {
            return _id;
        }

        public void run(RowType row) {

            // An item with no callback ignores the choice.
            if (CSLang.is(_run))
                _run.run(row);
        }
    }
}
