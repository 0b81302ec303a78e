/*
 * Keyboard key bound to an existing TextView by id, holding the value it enters. One constructor
 * takes its value from a ring of the target face and hides the key when there is no ring at that
 * index. The other uses a fixed value and shows "C" when that value is empty. Every click is
 * passed to the parent's onKeyClick.
 */
package cs.rcherz.view.result;

import android.view.View;
import android.widget.TextView;

import cs.android.viewbase.CSView;
import cs.rcherz.data.targetfaces.TargetFace;

import static cs.java.lang.CSLang.*;

public class ResultKeyboardKeyWidget extends CSView<TextView> implements View.OnClickListener
	{
		private final ResultKeyboardController _parent;
		/**
		 * Stays null for a hidden key, which also gets no click listener.
		 */
		private String _value;

		ResultKeyboardKeyWidget(final ResultKeyboardController parent, int id, final TargetFace targetFace, final int index)
			{
				super(parent, id);
				_parent = parent;

				// A missing ring hides the key.
				var ring = targetFace.rings().at(index);

				if (is(ring))
				  {
						_value = ring.value();
						asView().setText(value());
						asView().setOnClickListener(this);
					}
				else
					hide();
			}

		ResultKeyboardKeyWidget(final ResultKeyboardController parent, int id, final String value)
			{
				super(parent, id);
				_parent = parent;
				_value = value;

				// the empty key is the clear key
				asView().setText(empty(_value) ? "C" : value());
				asView().setOnClickListener(this);
			}

		@Override
		public void onClick(View v)
			{
				// The key does nothing itself; the parent subclass decides what the value means.
				_parent.onKeyClick(this);
			}
		public String value()
			{
				return _value;
			}
	}
