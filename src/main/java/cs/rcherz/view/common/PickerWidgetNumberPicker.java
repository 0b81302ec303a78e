/*
 * Wraps a NumberPicker that shows a list of strings by index and forwards value changes to one
 * optional listener. Descendant focus is blocked, and setValue changes the value without notifying
 * that listener.
 */
package cs.rcherz.view.common;

import android.widget.NumberPicker;

import cs.android.CSHasContext;
import cs.android.viewbase.CSView;
import cs.java.lang.CSLang;

import java.util.List;

public class PickerWidgetNumberPicker extends CSView<NumberPicker> implements NumberPicker.OnValueChangeListener {


    //=========================================
    // Members
    //=========================================
    private NumberPicker.OnValueChangeListener _listener;

    //=========================================
    // Constructor
    //=========================================
    public PickerWidgetNumberPicker(CSHasContext owner) {
        super(new NumberPicker(owner.context()));

        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values can't be typed in.
        asView().setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS );
        asView().setOnValueChangedListener(this);
    }

    //=========================================
    // public
    //=========================================

    public void setOnChanged(NumberPicker.OnValueChangeListener listener) {
        _listener = listener;
    }

    public void setItems(List<String> items) {

        // An empty list shows one blank value, as the picker needs a max of at least its min of 0.
        if (items.isEmpty()) items = CSLang.list("");
        asView().setMinValue(0);
        asView().setMaxValue(items.size() - 1);
        // The index range spans the list. For items a, b and c the range is 0 to 2, and value 1
        // shows b.
        asView().setDisplayedValues(CSLang.toStringArray(items));
        // Without wrapping, the wheel stops at the first and the last item.
        asView().setWrapSelectorWheel(false);

    }

    public void setValue(int value){

        //Detach listener from picker in order to prevent notifying listener
        asView().setOnValueChangedListener(null);

        asView().setValue(value);

        //Reattach listener
        asView().setOnValueChangedListener(this);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

        // Changes that happen before setOnChanged is called reach no listener.
        if (CSLang.is(_listener))
            _listener.onValueChange(picker, oldVal, newVal);
    }

}
