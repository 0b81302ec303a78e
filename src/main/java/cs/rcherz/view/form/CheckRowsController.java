/*
 * Shows a titled list of named boolean rows, each with a switch, and writes toggles back into the
 * row objects. The adapter sets each switch from its row's current value. A change stores the new
 * value on that row and then reports the value and position to an optional callback.
 */
package cs.rcherz.view.form;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import cs.android.viewbase.CSInViewController;
import cs.android.viewbase.CSView;
import cs.java.callback.CSRunWithWith;
import cs.java.collections.CSList;
import cs.java.lang.CSName;
import cs.java.lang.CSSetValue;
import cs.rcherz.R;
import cs.rcherz.view.main.RcherzController;

import static cs.java.lang.CSLang.is;

/**
 * T must give a name and a settable Boolean. The adapter is built over the same list the caller
 * passed, so toggles change the caller's objects.
 */
public class CheckRowsController<T extends CSName & CSSetValue<Boolean>> extends RcherzController {

  private String _title;
  private CSList<T> _rows;
  private final CSRunWithWith<Boolean, Integer> _onItemChange;

  public CheckRowsController(final CSInViewController parent,
                             final String title,
                             final CSList<T> rows,
                             final CSRunWithWith<Boolean, Integer> onItemChange) {
    super(parent, layout(R.layout.simple_rows));
    _title = title;
    _rows = rows;
    _onItemChange = onItemChange;
  }

  @Override
  protected void onCreate() {
    super.onCreate();
    view(R.id.items_list_title).text(_title);

    view(R.id.items_list).
      asListView().
      setAdapter(
        new ArrayAdapter<T>(this, R.layout.check_row, R.id.check_row_title, _rows) {
          @Override
          public View getView(final int position, final View convertView, final ViewGroup parent) {
            // The base ArrayAdapter inflates or reuses the check_row layout and fills
            // check_row_title with the item's toString.
            View row = super.getView(position, convertView, parent);
            final CSView<View> sw = view(row).view(R.id.check_row_switch);
            T currentRow = _rows.at(position);
            // A recycled view's listener is detached first, so binding the state does not trigger
            // the callback, and a new one is attached for this position.
            sw.onChecked(null);
            sw.setChecked(currentRow.get());
            sw.onChecked(new CompoundButton.OnCheckedChangeListener() {
              @Override
              public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The item is looked up from the captured position when the switch changes, so the
                // value goes to the row this view was last bound to.
                final T currentRow = _rows.at(position);
                currentRow.set(isChecked);
                // onItemChange may be null, as it is when FormFields opens this list; then only
                // the row object is updated.
                if (is(_onItemChange))
                  _onItemChange.run(isChecked, position);
              }
            });
            return row;
          }
        });
  }

}
