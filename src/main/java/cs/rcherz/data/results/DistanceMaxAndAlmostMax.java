/*
 * Counts, for one distance, how many arrows scored the target face's last ring and the ring just
 * before it. add merges these counts across distances, but only when both rings match.
 */
package cs.rcherz.data.results;

import static cs.java.lang.CSLang.*;

import cs.rcherz.data.targetfaces.TargetFace;

public class DistanceMaxAndAlmostMax
{
	private ResultDistance _distance;
	private String _maxRing;
	private int _maxValue;
	private String _almostMaxRing;
	private int _almostMaxValue;
	private boolean _undefined = false;

	public DistanceMaxAndAlmostMax(ResultDistance distance, TargetFace targetFace) 
	{
		_distance = distance;
		_maxRing = targetFace.rings().last().value();
		// The face needs at least two rings, since the second-to-last ring is read here.
		_almostMaxRing = targetFace.rings().at(targetFace.rings().lastIndex() - 1).value();
		_maxValue = countValue(_maxRing);
		_almostMaxValue = countValue(_almostMaxRing);
		// When the second ring is the X value, the last-ring count is added to it; e.g. 3 arrows
		// in the last ring and 5 in the second give an almost-max count of 8.
		if (_almostMaxRing.equals(targetFace.XValue()))
			_almostMaxValue += _maxValue;
	}

	/**
	 * Matches arrow values by exact string, so an arrow counts only when its stored value equals
	 * the ring value.
	 */
	private int countValue(String value)
	{
		int result = 0;
		for (ResultEnd end : _distance.ends())
			for (ResultArrow arrow : end.arrows())
				if (arrow.value().equals(value))
					++result;
		return result;
	}

	public String maxRing()
	{
		return _maxRing;
	}

	public int maxValue()
	{
		return _maxValue;
	}

	public String almostMaxRing()
	{
		return _almostMaxRing;
	}

	public int almostMaxValue()
	{
		return _almostMaxValue;
	}
	
	public boolean undefined()
	{
		return _undefined;
	}

	public void add(DistanceMaxAndAlmostMax other)
	{
		if (equal(_maxRing, other._maxRing) && equal(_almostMaxRing, other._almostMaxRing))
		{
			_maxValue += other._maxValue;
			_almostMaxValue += other._almostMaxValue;
			return;
		}
		
		// Different rings make a sum meaningless, so the object is flagged undefined and its
		// counts stay unchanged.
		_undefined = true;
	}
}
