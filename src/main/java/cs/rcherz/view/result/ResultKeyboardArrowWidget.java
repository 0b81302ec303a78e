/*
 * Toggle button for one arrow of an end on the scoring keyboard. The parent controller tracks
 * which arrow button is active, and the button for arrow index 0 checks itself and registers as
 * active when it is built. A user uncheck is reverted, so the active button stays checked until
 * another one is activated. setValue writes a key's value to both the button label and the arrow.
 */
package cs.rcherz.view.result;

import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import cs.android.viewbase.CSView;
import cs.rcherz.R;
import cs.rcherz.data.results.ResultArrow;

public class ResultKeyboardArrowWidget extends CSView<ToggleButton> implements CompoundButton.OnCheckedChangeListener
	{
		private ResultKeyboardController _parent;
		private ResultArrow _arrow;

		public ResultKeyboardArrowWidget(final ResultKeyboardController parent, final ResultArrow arrow)
			{
				super(parent, layout(R.layout.result_detail_keyboard_arrow_button));
				_parent = parent;
				_arrow = arrow;

				loadValue(arrow.value());

				if (arrow.arrowIndex() == 0)
				  {
						setChecked(true);
						_parent.onArrowButtonActivated(this);
					}
				else
					setChecked(false);
			}

		public void addTo(final LinearLayout destination)
			{
				// Zero width with weight 1 gives each arrow button an equal share of the row.
				destination.addView(this.asView(), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			}

		public ResultArrow arrow()
			{
				return _arrow;
			}

		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
			{
				// Tapping the already active button would uncheck it; re-checking keeps exactly
				// that button selected.
				if (!isChecked)
				  {
						setChecked(true);
						return;
					}

				_parent.onArrowButtonActivated(this);
			}

		@Override
		public CSView<ToggleButton> setChecked(boolean value)
			{
				// The listener is detached while the state is set, so programmatic changes do not
				// call onCheckedChanged and re-enter the parent.
				asView().setOnCheckedChangeListener(null);
				asView().setChecked(value);
				asView().setOnCheckedChangeListener(this);

				return null;
			}

		public void setValue(final String text)
			{
				loadValue(text);

				_arrow.value(text);
			}

		private void loadValue(final String value)
			{
				// On, off and current text are all set, so toggling never changes the label.
				asView().setTextOn(value);
				asView().setTextOff(value);
				asView().setText(value);
			}
	}
