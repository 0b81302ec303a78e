/*
 * One end of arrows, read lazily from the detailedArrowResults array into ResultArrow views, with
 * its score kept in endSum. Sums come from arrow values, with X mapped to the target face's X
 * value. Finishing an edit stamps lastEditTime, which isLockIntervalPassed checks against a lock
 * interval given in seconds.
 */
package cs.rcherz.data.results;

import static cs.java.lang.CSLang.*;

import cs.android.json.CSJSON;
import cs.android.json.CSJSONArray;
import cs.android.json.CSJSONData;
import cs.android.json.CSJSONType;
import cs.java.collections.CSList;
import cs.rcherz.data.targetfaces.TargetFace;

import java.util.Date;

public class ResultEnd extends CSJSONData
{

	/**
	 * Wraps a single arrow as a shoot-off end: the sum is that arrow's value and the label reads
	 * ShootOff instead of a number.
	 */
	public ResultEnd(ResultArrow singleArrow) 
	{
		endSum(asInt(singleArrow.value()));
		_endLabel = SHOOT_OFF;
		put("detailedArrowResults", CSJSON.createArray(singleArrow.object()));
	}
	
	public ResultEnd() {}
	
	/**
	 * Built on first call and cached, with each ResultArrow loaded over its array element.
	 */
	public CSList<ResultArrow> arrows() 
	{
		if (no(_arrows))
		{
			_arrows = list();
			CSJSONArray arrows = getArray("detailedArrowResults");
			for (CSJSONType arrowJson : arrows)
				_arrows.add(load(new ResultArrow(), arrowJson.asObject()));
		}
		return _arrows;
	}
	private CSList<ResultArrow> _arrows;
	
	public void calculateSum(TargetFace targetFace)
	{
		int endSum = 0;
		for (ResultArrow arrow : arrows())
			endSum += asInt("X".equals(arrow.value()) ? targetFace.XValue() : arrow.value());
		endSum(endSum);
	}

	public int endIndex()
	{
		return getInteger("endIndex");
	}

	public String endLabel()
	{
		// Without the shoot-off label, the zero-based index is shown one-based, so index 0 reads
		// 1.
		return is(_endLabel) ? _endLabel : (endIndex() + 1) + "";
	}

	public int endSum()
	{
		return getInteger("endSum");
	}

	private void endSum(int sum)
	{
		put("endSum", sum);
	}

	private String _endLabel;
	private static final String SHOOT_OFF = "ShootOff";

	public boolean isEmptyResults()
	{
		for (ResultArrow arrow: arrows())
			if (arrow.isValueSet())
				return false;
		return true;
	}

	/**
	 * Gives false when there is no edit time or no interval; otherwise gives true once that many
	 * seconds have passed since the stamp, with the seconds scaled to milliseconds.
	 */
	public boolean isLockIntervalPassed(Integer seconds)
	{
		if (no(lastEditTime())) 
			return false;
		if (no(seconds)) 
			return false;
		return new Date().after(new Date(lastEditTime() + seconds * 1000));
	}

	/**
	 * An end with no arrows counts as fully set.
	 */
	public boolean isAllResultsSet() 
	{
		for (ResultArrow arrow: arrows())
			if (!arrow.isValueSet())
				return false;
		return true;
	}
	
	public boolean isSomeResultSet()
	{
		for (ResultArrow arrow: arrows())
			if (arrow.isValueSet())
				return true;
		return false;
	}
	
	public Long lastEditTime()
	{
		return getLong("lastEditTime");
	}
	
	/**
	 * Stamps the time only when at least one arrow has a value, so an empty end never starts the
	 * lock interval.
	 */
	public void onEditFinished() 
	{
		if (isSomeResultSet())
			setLastEditTime(currentTime());
	}

	private void setLastEditTime(long currentTime) 
	{
		put("lastEditTime", currentTime);
	}

	public void clearEditFinished()
	{
		clear("lastEditTime");
	}
}
