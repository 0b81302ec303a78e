/*
 * Abstract base for the keyboard that enters scores for one end of a result. displayScoringEnd
 * shows the end label, its sum and one arrow button per arrow, and initKeys binds the miss key,
 * the clear key and up to twelve ring keys. Subclasses decide in onKeyClick what a key does.
 * onAcceptKeyClick writes the key's value into the active arrow, moves to the next arrow with
 * wrap-around, recalculates the end and result sums and refreshes both totals. Header visibility
 * follows orientation on resume and on configuration change.
 */
package cs.rcherz.view.result;

import android.content.res.Configuration;
import android.view.View;

import cs.rcherz.R;
import cs.rcherz.data.results.Result;
import cs.rcherz.data.results.ResultArrow;
import cs.rcherz.data.results.ResultEnd;
import cs.rcherz.data.targetfaces.TargetFace;
import cs.rcherz.view.main.RcherzController;

import static cs.java.lang.CSLang.*;

public abstract class ResultKeyboardController extends RcherzController
	{
		/**
		 * Active arrow button; null until the first arrow widget registers itself.
		 */
		protected ResultKeyboardArrowWidget _arrowButton;
		protected Result _result;
		protected ResultEnd _end;
		private TargetFace _targetFace;

		public ResultKeyboardController(final RcherzController parent, final Result result, final ResultEnd end, final TargetFace targetFace)
			{
				super(parent.inView(), layout(R.layout.result_detail_keyboard));
				_result = result;
				_targetFace = targetFace;
				_end = end;
			}

		public abstract void onKeyClick(final ResultKeyboardKeyWidget keyboardKeyWidget);

		public void onArrowButtonActivated(final ResultKeyboardArrowWidget arrowWidget)
			{
				// Keeps a single checked arrow button by unchecking the previous one before taking
				// the new one.
				if (is(_arrowButton))
					_arrowButton.setChecked(false);

				_arrowButton = arrowWidget;
				arrowWidget.setChecked(true);
			}

		private void activateNextArrowWidget(ResultKeyboardKeyWidget keyButton)
			{
				// The index wraps around: with six arrows, index 5 becomes 6, which is past the
				// last index 5, so it returns to 0.
				int index = _arrowButton.arrow().arrowIndex() + 1;

				if (index > _end.arrows().lastIndex())
					index = 0;

				// Expects child order in the row to match arrow index and each child's tag to hold
				// its arrow widget; a missing child throws with the arrow, index and key value.
				View next = getLinear(R.id.result_distance_ends).getChildAt(index);

				if (no(next))
					throw exception("Bad Data ?", _arrowButton.arrow(), index, keyButton.value());

				onArrowButtonActivated((ResultKeyboardArrowWidget) next.getTag());
			}

		protected void displayScoringEnd()
			{
				setText(R.id.result_distance_end_num, _end.endLabel());

				updateEndSum();

				// The widget for arrow index 0 activates itself in its constructor, so
				// _arrowButton is set once this loop runs.
				for (ResultArrow arrow : _end.arrows())
					new ResultKeyboardArrowWidget(this, arrow).addTo(getLinear(R.id.result_distance_ends));
			}

		protected void initKeys()
			{
				new ResultKeyboardKeyWidget(this, R.id.scoring_item_detail_keyboard_key1, "M");
				new ResultKeyboardKeyWidget(this, R.id.scoring_item_detail_keyboard_key_empty, "");

				// Ring indices 0 to 11 map to keys 2 to 13; a key whose index has no ring on the
				// target face hides itself.
				new ResultKeyboardKeyWidget(this, R.id.scoring_item_detail_keyboard_key2, _targetFace, 0);
				new ResultKeyboardKeyWidget(this, R.id.scoring_item_detail_keyboard_key3, _targetFace, 1);
				new ResultKeyboardKeyWidget(this, R.id.scoring_item_detail_keyboard_key4, _targetFace, 2);
				new ResultKeyboardKeyWidget(this, R.id.scoring_item_detail_keyboard_key5, _targetFace, 3);
				new ResultKeyboardKeyWidget(this, R.id.scoring_item_detail_keyboard_key6, _targetFace, 4);
				new ResultKeyboardKeyWidget(this, R.id.scoring_item_detail_keyboard_key7, _targetFace, 5);
				new ResultKeyboardKeyWidget(this, R.id.scoring_item_detail_keyboard_key8, _targetFace, 6);
				new ResultKeyboardKeyWidget(this, R.id.scoring_item_detail_keyboard_key9, _targetFace, 7);
				new ResultKeyboardKeyWidget(this, R.id.scoring_item_detail_keyboard_key10, _targetFace, 8);
				new ResultKeyboardKeyWidget(this, R.id.scoring_item_detail_keyboard_key11, _targetFace, 9);
				new ResultKeyboardKeyWidget(this, R.id.scoring_item_detail_keyboard_key12, _targetFace, 10);
				new ResultKeyboardKeyWidget(this, R.id.scoring_item_detail_keyboard_key13, _targetFace, 11);
			}

		protected void onAcceptKeyClick(final ResultKeyboardKeyWidget keyButton)
			{
				// The value is stored before moving on, because activateNextArrowWidget reads the
				// current arrow's index.
				_arrowButton.setValue(keyButton.value());

				activateNextArrowWidget(keyButton);

				// The end sum is recalculated before the result sum, and both before the labels
				// are refreshed.
				_end.calculateSum(_targetFace);
				_result.calculateSum();

				updateEndSum();
				updateFinalSum();
			}

		private void updateEndSum()
			{
				setText(R.id.result_detail_distance_end_sum, asString(_end.endSum()));
			}

		protected void updateFinalSum()
			{
				setText(R.id.scoring_item_detail_sum, _result.finalResult());
				// The small sum label is hidden once the final sum is shown.
				hide(R.id.scoring_item_detail_sum_small);
			}

		@Override
		public void onConfigurationChanged(Configuration newConfig)
			{
				super.onConfigurationChanged(newConfig);

				// The controller may be destroyed after the super call, so its views are left
				// alone then.
				if (isDestroyed()) return;

				view(R.id.result_detail_keyboard_competition_header).visible(isPortrait());
				view(R.id.result_detail_keyboard_item_detail_header).visible(isPortrait());
			}

		@Override
		public void onResume()
			{
				super.onResume();

				// Applies the same orientation rule as on rotation, so the headers are right when
				// the screen returns.
				view(R.id.result_detail_keyboard_competition_header).visible(isPortrait());
				view(R.id.result_detail_keyboard_item_detail_header).visible(isPortrait());
			}

	}
