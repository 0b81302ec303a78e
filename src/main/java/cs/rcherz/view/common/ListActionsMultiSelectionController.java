/*
 * Makes a list multi-choice modal and runs registered actions on its checked rows from the
 * contextual action bar. Callers register actions with listAction before the action mode starts.
 * onCreateActionMode inflates the menu resource and shows each registered item found in it through
 * the overridable onSetItemVisible. Clicking a registered item passes the list controller's
 * checked rows to its callback and then ends the action mode, unless finish(false) was set on that
 * item.
 */
package cs.rcherz.view.common;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import cs.android.view.list.CSListController;
import cs.android.viewbase.CSViewController;
import cs.java.callback.CSRunWith;
import cs.java.collections.CSList;
import cs.java.lang.CSLang;

import java.util.List;

public class ListActionsMultiSelectionController<RowType> extends CSViewController implements AbsListView.MultiChoiceModeListener {

    //=========================================
    // Members
    //=========================================
    private CSList<CSMultiSelectionMenuItem> _menuItems = CSLang.list();
    /**
     * Menu resource inflated into each new action mode.
     */
    private int _menuId;
    private CSListController<RowType> _listController;

    //=========================================
    // Constructors
    //=========================================

    public ListActionsMultiSelectionController(CSViewController superController, CSListController<RowType> listController, int listActionMenuId) {
        super(superController);

        _listController = listController;
        _menuId = listActionMenuId;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        AbsListView listView = _listController.asAbsListView();

        // In CHOICE_MODE_MULTIPLE_MODAL a long press on a row starts the action mode, which is
        // then driven by the callbacks below.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(this);

    }

    //=========================================
    // Overrides
    //=========================================

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        getMenuInflater().inflate(_menuId, menu);

         // Only registered items are made visible here. Unregistered items keep the visibility
         // given in the menu resource, and a registered id that is absent from the menu is
         // skipped.
         for (CSMultiSelectionMenuItem action : _menuItems) {

             MenuItem actionMenu = menu.findItem(action.id());

             if (CSLang.is(actionMenu))
                 onSetItemVisible(actionMenu);
         }

        return true;
    }

    /**
     * Hook for subclasses to keep an item hidden: an override that returns without calling super
     * leaves the item as inflated.
     */
    protected void onSetItemVisible(MenuItem item) {
        item.setVisible(true);
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, Menu menu) { return true; }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

        // Every registered entry with the clicked id runs, so registering the same id twice runs
        // both callbacks.
        for (CSMultiSelectionMenuItem menuItem : _menuItems) {

            if (menuItem.id() == item.getItemId()) {

                // getCheckedRows is read at click time, so the callback sees the current
                // selection.
                menuItem.run(_listController.getCheckedRows());

                if (menuItem.finish())
                    mode.finish();

            }
        }

        // Returns true even for ids with no registered action, marking the click as handled.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) { }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) { }

    //=========================================
    // Public
    //=========================================


    public ListActionsMultiSelectionController<RowType>.CSMultiSelectionMenuItem listAction(int menuId) {

        // Returns the new entry so that onClick and finish can be chained on it.
        return _menuItems.put(new CSMultiSelectionMenuItem(menuId));
    }



    /**************************************
     * Classes
     **************************************/

    public class CSMultiSelectionMenuItem {

        private CSRunWith<List<RowType>> _run;
        private int _id;
        /**
         * Defaults to true, so the action mode ends after the action unless finish(false) is
         * called.
         */
        private boolean _finish = true;

        public CSMultiSelectionMenuItem(int id) {
            _id = id;
        }

        //=========================================
        // Public
        //=========================================

        public CSMultiSelectionMenuItem onClick(CSRunWith<List<RowType>> run) {
            _run = run;
            return this;
        }

        public int id() {
            return _id;
        }

        public void run(List<RowType> rows) {

            // An item with no onClick callback does nothing when clicked.
            if (CSLang.is(_run))
                _run.run(rows);
        }

        public void finish(boolean finish) {
            _finish = finish;
        }

        public boolean finish() {
            return _finish;
        }

    } //-CSMultiSelectionMenuItem
}
