/*
 * Builds a form section inside a LinearLayout: an optional title plus a content area that the add
 * methods fill with field rows. Every row ends up in addChild, which also appends a separator, so
 * the content alternates between row and separator. Several add methods skip the row when set() is
 * false for its value. Buttons open other controllers (check list, browser, text, HTML, selection
 * list) from the parent's view. Callers add rows and then call finish, which removes the last
 * separator and shows or hides the section.
 */
package cs.rcherz.view.form;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cs.android.view.adapter.CSClick;
import cs.android.view.adapter.CSOnSpinnerSelected;
import cs.android.viewbase.CSView;
import cs.java.callback.CSRunWith;
import cs.java.collections.CSList;
import cs.java.lang.CSName;
import cs.java.lang.CSSetValue;
import cs.rcherz.R;
import cs.rcherz.view.common.SimpleRowsController;
import cs.rcherz.view.main.BrowserController;
import cs.rcherz.view.main.RcherzController;

import static cs.java.lang.CSLang.set;

public class FormFields extends CSView<LinearLayout> {

  protected RcherzController _parent;
  private LinearLayout _linear;

  public FormFields(final RcherzController parent, final LinearLayout linear, final String title) {
    // The section is appended to the given container straight away, so it sits after that
    // container's existing children even before finish runs.
    super(linear, layout(R.layout.form_fields));
    _parent = parent;
    _linear = linear;
    // The title view becomes visible only for a set title; the overloads without a title pass
    // null.
    if (set(title)) {
      view(R.id.form_fields_title).text(title).visible(true);
    }
    _content = getLinear(R.id.form_fields_content);
    _linear.addView(asView());
  }

  public FormFields(final RcherzController parent, final int linearRes, final String title) {
    this(parent, parent.getLinear(linearRes), title);
  }

  public FormFields(final RcherzController parent, final int linearRes) {
    this(parent, parent.getLinear(linearRes), null);
  }

  private final LinearLayout _content;

  /**
   * The row is always built but added only when the message is set. autoLinkMask goes to the
   * message TextView, and the two-argument overload passes 0.
   */
  public FormFields addLabel(final String title, final String message, final int autoLinkMask) {
    CSView<LinearLayout> line = new CSView<LinearLayout>(this, layout(R.layout.form_field_label));
    line.view(R.id.form_field_label_title).text(title);
    line.view(R.id.form_field_label_text, TextView.class).text(message).asView().setAutoLinkMask(autoLinkMask);
    if (set(message))
      addChild(line);
    return this;
  }

  public FormFields addLabel(final String title, final String message) {
    return addLabel(title, message, 0);
  }

  public FormFields addButton(final String title, final String text, final CSClick onClick) {
    CSView<LinearLayout> line = new CSView<LinearLayout>(this, layout(R.layout.form_field_button_with_text));
    line.view(R.id.form_field_button_title).text(title);
    line.view(R.id.form_field_button_text).text(text);
    line.onClick(onClick);
    // Skipped when the text is unset, although the click handler is already attached to the unused
    // row.
    if (set(text))
      addChild(line);
    return this;
  }

  public FormFields addButton(final String title, final CSClick onClick) {
    CSView<LinearLayout> line = new CSView<LinearLayout>(this, layout(R.layout.form_field_button));
    line.view(R.id.form_field_button_title, TextView.class).text(title);
    line.onClick(onClick);
    addChild(line);
    return this;
  }

  /**
   * Opens a CheckRowsController over rows with no change callback, so toggles only update the row
   * objects.
   */
  public <T extends CSName & CSSetValue<Boolean>> FormFields addButton(final String title, final CSList<T> rows) {
    return addButton(title, new CSClick() {
      @Override
      public void onClick(View view) {
        new CheckRowsController<>(_parent.inView(), title, rows, null).show();
      }
    });
  }


  public FormFields addImage(final String title, final int height, final String url) {
    // Added only when the URL is set; the given height is applied to the image view.
    CSView<LinearLayout> linearImage = new CSView<LinearLayout>(R.layout.form_field_picture);
    linearImage.view(R.id.form_field_picture_title).text(title);
    linearImage.view(R.id.form_field_picture_image).image(url).height(height);
    if (set(url))
      addChild(linearImage);
    return this;
  }

  /**
   * Each child is followed by a separator, and finish removes the one after the last child.
   */
  protected void addChild(final CSView<LinearLayout> linear) {
    _content.addView(linear.asView());
    _content.addView(inflateLayout(_content, R.layout.form_field_lines_separator));
  }

  public FormFields addURLButton(final String title, String text) {
    if (set(text)) {
      final String correctedURL = text.startsWith("http") ? text : "http://" + text;
      addButton(title, new CSClick() {
        @Override
        public void onClick(View view) {
          new BrowserController(_parent.inView(), correctedURL).show();
        }
      });
    }
    return this;
  }

  public void finish() {
    // Drops the trailing separator when there are children
    if (set(_content.getChildCount())) {
      _content.removeViewAt(_content.getChildCount() - 1);
      show();
    } else
      hide();
  }

  public FormFields addMultiLine(final String title, final String multiLineText) {
    // Nothing is added for unset text; otherwise the full text opens in a TextViewController on
    // click.
    if (set(multiLineText)) {
      addButton(title, new CSClick() {
        @Override
        public void onClick(View view) {
          new TextViewController(_parent.inView(), title, multiLineText).show();
        }
      });
    }
    return this;
  }

  public FormFields addHTMLLine(final String title, final String html) {
    // Nothing is added for unset HTML; otherwise a click renders it in an HTMLViewController.
    if (set(html)) {
      addButton(title, new CSClick() {
        @Override
        public void onClick(View view) {
          new HTMLViewController(_parent.inView(), title, html).show();
        }
      });
    }
    return this;
  }

  public FormFields addButton(final String title,
                              final String value,
                              final CSList<String> values,
                              final CSRunWith<Integer> runWith) {
    final CSView<LinearLayout> line = new CSView<LinearLayout>(this, layout(R.layout.form_field_button_with_text));
    line.view(R.id.form_field_button_title).text(title);
    line.view(R.id.form_field_button_text).text(value);
    line.onClick(new CSClick() {
      @Override
      public void onClick(View v) {

        // The list opens with the value given at build time preselected. Picking index i writes
        // values.at(i) into this row and forwards i to runWith.
        new SimpleRowsController(_parent.inView(), "Select " + title, values,
                                 new CSRunWith<Integer>() {
                                   @Override
                                   public void run(Integer index) {
                                     line.view(R.id.form_field_button_text).text(values.at(index));
                                     runWith.run(index);
                                   }
                                 }).selected(value).show();
      }
    });
    // The row is added only when the initial value is set.
    if (set(value))
      addChild(line);
    return this;
  }

  public FormFields addEditText(final String title,
                                final String hint,
                                final String value,
                                final int inputType,
                                final CSRunWith<String> runWith) {
    CSView<LinearLayout> line = new CSView<LinearLayout>(this, layout(R.layout.form_field_edit));
    line.view(R.id.form_field_edit_title).text(title);
    // Each text change is forwarded to runWith with the new text.
    EditText et = line.view(R.id.form_field_edit_text, EditText.class).
      text(value).
      onTextChange(new CSRunWith<String>() {
        @Override
        public void run(String value) {
          runWith.run(value);
        }
      }).asView();
    et.setHint(hint);
    et.setInputType(inputType);
    addChild(line);
    return this;
  }

  /**
   * Removes all rows and separators and hides the section, so rows can be added again before
   * another finish.
   */
  public void reset() {
    _content.removeAllViews();
    hide();
  }

  public void addSpinner(final String title,
                         final int values,
                         final String value,
                         final CSRunWith<String> runWith) {
    CSView<LinearLayout> line = new CSView<LinearLayout>(this, layout(R.layout.form_field_spinner));
    line.view(R.id.form_field_spinner_title).text(title);
    Spinner spinner = line.view(R.id.form_field_spinner_value, Spinner.class).asView();
    final CSList<String> stringList = getStringList(values);
    // A value that is missing from the resource's strings is inserted at the front so the
    // selection can find it. For example, entries [A, B] with value C become [C, A, B] and
    // position 0 is selected.
    if (!stringList.contains(value))
      stringList.insert(0, value);
    setSpinnerData(spinner, R.layout.spinner_item, R.layout.spinner_dropdown_item, stringList);
    // The false argument sets the selection without animation.
    spinner.setSelection(stringList.index(value), false);
    spinner.setOnItemSelectedListener(new CSOnSpinnerSelected() {
      @Override
      protected void onItemSelected(int position) {
        runWith.run(stringList.at(position));
      }
    });
    addChild(line);
  }

  public void addSwitch(final String title, final boolean checked, final CompoundButton.OnCheckedChangeListener listener) {
    CSView<LinearLayout> line = new CSView<LinearLayout>(this, layout(R.layout.form_field_switch));
    line.view(R.id.form_field_switch_title).text(title);
    CompoundButton cb = line.view(R.id.form_field_switch_value, CompoundButton.class).asView();
    cb.setChecked(checked);
    // The listener is attached after setChecked, so setting the initial state does not call it.
    cb.setOnCheckedChangeListener(listener);
    addChild(line);
  }
}
