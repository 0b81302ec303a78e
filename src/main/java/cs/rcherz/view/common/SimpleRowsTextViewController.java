/*
 * Makes a text view show one choice from a list of strings. Clicking its parent view opens a
 * SimpleRowsController over that list with the current text preselected. A pick updates the text
 * and passes the index to the callback. The selected entry can be given as an index or as the
 * string itself, or the rows can be supplied later with load.
 */
package cs.rcherz.view.common;

import android.view.View;

import cs.android.view.adapter.CSClick;
import cs.java.callback.CSRunWith;
import cs.java.collections.CSList;
import cs.rcherz.view.main.RcherzController;

public class SimpleRowsTextViewController extends RcherzController {

    //=========================================
    // Members
    //=========================================
    private CSList<String> _rows;

    //=========================================
    // Constructor
    //=========================================
    public SimpleRowsTextViewController(RcherzController rcherzController, int layout, CSList<String> rows, int selected, String title, CSRunWith<Integer> onItemSelected) {
        super(rcherzController, layout);

        initialize(title, onItemSelected);

        load(rows, selected);
    }

    public SimpleRowsTextViewController(RcherzController rcherzController, int layout, CSList<String> rows, String selected, String title, CSRunWith<Integer> onItemSelected) {
        super(rcherzController, layout);

        initialize(title, onItemSelected);

        // The selected string is turned into its position with rows.index before loading.
        load(rows, rows.index(selected));
    }

    /**
     * This constructor leaves _rows unset until load is called.
     */
    public SimpleRowsTextViewController(RcherzController rcherzController, int layout, String title, CSRunWith<Integer> onItemSelected) {
        super(rcherzController, layout);

        initialize(title, onItemSelected);
    }

    private void initialize(String title, CSRunWith<Integer> onItemSelected) {

        // The click handler reads _rows at click time, so it uses rows given later through load.
        view().parent().onClick(new CSClick() {
            @Override
            public void onClick(View view) {

                // Preselection matches on the currently shown text, so the row equal to that text
                // is selected in the list.
                new SimpleRowsController(inView(), title, _rows, new CSRunWith<Integer>() {
                    @Override
                    public void run(Integer index) {

                        text(_rows.at(index));

                        onItemSelected.run(index);
                    }
                }).selected(text()).show();
            }
        });
    }

    //=========================================
    // Public
    //=========================================
    public void load(CSList<String> rows, int selected) {
        _rows = rows;

        // Text is set only when there are rows; an empty list leaves the current text unchanged.
        if (rows.hasItems())
            text(rows.at(selected));
    }

}
