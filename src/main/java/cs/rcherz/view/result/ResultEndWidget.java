/*
 * Row view for one end of a result, showing the end's number, its sum and one inflated arrow view
 * per arrow. onEditFinished lets the end finish editing, then clears the arrow container and
 * rebuilds the row from the end's current values.
 */
package cs.rcherz.view.result;

import android.content.Context;
import android.view.View;

import cs.android.viewbase.CSView;
import cs.rcherz.R;
import cs.rcherz.data.results.ResultArrow;
import cs.rcherz.data.results.ResultDay;
import cs.rcherz.data.results.ResultDistance;
import cs.rcherz.data.results.ResultEnd;

import static cs.java.lang.CSLang.*;

public class ResultEndWidget extends CSView<View>
	{
		private ResultDay _day;
		private ResultDistance _distance;
		private ResultEnd _end;
		/**
		 * Zero-based position of the end; it is shown plus one, so index 0 displays "1".
		 */
		private int _index;

		public ResultEndWidget(final Context context, final ResultDay day, final ResultDistance distance, final ResultEnd end, final int index)
			{
				super(context, layout(R.layout.result_distance_end));
				_day = day;
				_distance = distance;
				_end = end;
				_index = index;

				loadValues();
			}

		public ResultDay day()
			{
				return _day;
			}

		public ResultDistance distance()
			{
				return _distance;
			}

		public ResultEnd end()
			{
				return _end;
			}

		public void onEditFinished()
			{
				_end.onEditFinished();

				// loadValues only appends arrow views, so without this clear every edit would
				// duplicate the arrows.
				getLinear(R.id.result_distance_ends).removeAllViews();

				loadValues();
			}

		private void loadValues()
			{
				setText(R.id.result_distance_end_num, asString(_index + 1));
				setText(R.id.result_detail_distance_end_sum, asString(_end.endSum()));

				// Arrow views are added in the end's arrow order.
				for (ResultArrow arrow : _end.arrows())
					this.view(layout(R.layout.result_arrow), getLinear(R.id.result_distance_ends)).text(arrow.value());
			}
	}
