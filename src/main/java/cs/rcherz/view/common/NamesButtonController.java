/*
 * Binds a button to a set of names. load clears the shown value, wires the button click and
 * preselects the item with the given id. A click opens a SimpleRowsController over the names,
 * shows the picked name in the value view and notifies the listener. Until load has been called, a
 * click only shows a message that the items are not loaded.
 */
package cs.rcherz.view.common;

import android.view.View;

import cs.android.view.adapter.CSClick;
import cs.java.callback.CSRunWith;
import cs.java.lang.CSLang;
import cs.rcherz.R;
import cs.rcherz.data.results.IName;
import cs.rcherz.data.results.Names;
import cs.rcherz.view.main.RcherzController;

public class NamesButtonController extends RcherzController {


    //=========================================
    // Members
    //=========================================
    private int _buttonId;
    /**
     * View whose text shows the selected item's name.
     */
    private int _buttonValueId;
    private NamesSelectionListener _selectionListener;
    private Names _items;
    /**
     * String resource id used for the choice dialog's title.
     */
    private int _title;

    //=========================================
    // Constructor
    //=========================================
    public NamesButtonController(RcherzController selectionController, int buttonId, int buttonValueId, int title) {
        super(selectionController);
        _buttonId = buttonId;
        _buttonValueId = buttonValueId;
        _title = title;
    }

    //=========================================
    // Public
    //=========================================
    public void load(Names items, NamesSelectionListener listener, String defaultItemId) {

        // The value is blanked first, so when no item matches the default id, nothing from an
        // earlier load stays shown.
        setText(_buttonValueId, "");

        _items = items;

        new CSClick(this, _buttonId) {
            @Override
            public void onClick(View view) {
                onButtonClick();
            }
        };

        IName defaultItem = CSLang.findById(_items, defaultItemId);

        if (CSLang.is(defaultItem))
            selectItem(defaultItem);

        // The listener is stored after the default is selected. On a first load the preselection
        // therefore notifies no one, and on a reload it reaches the previous listener.
        _selectionListener = listener;
    }

    //=========================================
    // Private
    //=========================================
    private void onButtonClick() {

        if (CSLang.no(_items)) {
            showMessage(R.string.message_items_not_loaded);
            return;
        }
        new SimpleRowsController(inView(), string(_title), CSLang.toNames(_items), new CSRunWith<Integer>() {
            @Override
            public void run(Integer row) {

                // SimpleRowsController reports the row's index in the full, unfiltered list, and
                // that index is used directly on _items.values().
                selectItem(_items.values().at(row));
            }
        }).show();
    }

    private void selectItem(IName item) {

        if (!CSLang.is(item))
            return;

        setText(_buttonValueId, item.name());

        if (CSLang.is(_selectionListener))
            _selectionListener.onItemSelected(this, item);
    }

    /**************************************
     * Types
     **************************************/
    public interface NamesSelectionListener {

        void onItemSelected(Object sender, IName item);
    }
}
