/*
 * Adds select-all and delete actions to a multi-selection list, using a fixed action menu. Delete
 * asks for confirmation with the given message before passing the checked rows to the listener.
 * Select all checks every row and keeps the action mode open.
 */
package cs.rcherz.view.common;

import android.view.MenuItem;

import cs.android.view.CSAlertDialog;
import cs.android.view.list.CSListController;
import cs.android.viewbase.CSViewController;
import cs.java.callback.CSRunWith;
import cs.rcherz.R;

import java.util.List;

public class RemoveListItemsController<RowType> extends ListActionsMultiSelectionController<RowType> {


    //=========================================
    // Members
    //=========================================
    private CSListController<RowType> _listController;

    //=========================================
    // Constructors
    //=========================================
    public RemoveListItemsController(CSViewController superController, CSListController<RowType> listController, int messageId, CSRunWith<List<RowType>> onDeleteListener /* {list} */) {
        super(superController, listController, R.menu.list_action_menu);

        // Kept as a separate field because the parent's copy is private; onSetItemVisible reads
        // its size.
        _listController = listController;

        listAction(R.id.list_menu_select_all).onClick((rows) -> listController.checkAll()).finish(false);

        // The rows captured here are the selection at click time. The action mode ends after this
        // click, and the confirmation dialog later passes those same rows to the listener.
        listAction(R.id.list_menu_delete).onClick((rows) ->
                new CSAlertDialog(this).show(messageId , () ->
                        onDeleteListener.run(rows)));
    }

    //=========================================
    // Overrides
    //=========================================
    @Override
    protected void onSetItemVisible(MenuItem item) {

        //hide select all action item if only one item
        if (item.getItemId() == R.id.list_menu_select_all && _listController.size() <= 1)
            return;

        super.onSetItemVisible(item);
    }

}
