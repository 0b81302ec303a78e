/*
 * One distance within a day, holding ends. It adds up their stored end sums into its own sum field
 * and can count hits in the top rings against a target face.
 */
package cs.rcherz.data.results;

import static cs.java.lang.CSLang.*;

import cs.java.callback.CSReturn;
import cs.java.collections.CSList;
import cs.rcherz.data.main.ServerData;
import cs.rcherz.data.targetfaces.TargetFace;

public class ResultDistance extends ServerData implements CSReturn<ResultEnd>
{
	/**
	 * Uses the endSum already stored on each end, so ends must be summed first; the total is also
	 * written to the sum field.
	 */
	public int calculateSum() 
	{
		int sum = 0;
		for (ResultEnd end : ends())
			sum += end.endSum();
		sum(sum);
		return sum;
	}

	public CSList<ResultEnd> ends()
	{
		if (no(_ends)) 
			_ends = createList("ends", this);
		return _ends;
	}
	private CSList<ResultEnd> _ends;
	
	@Override
	public ResultEnd invoke()
	{
		return new ResultEnd();
	}

	/**
	 * A distance with id 1 is treated as a shoot-off and left out of the result total.
	 */
	public boolean isShootOff()
	{
		return equal("1", id());
	}
	
	public String id()
	{
		return getString("id");
	}

	private void sum(Integer sum)
	{
		put("sum", sum);
		_maxAndAlmostMax = null;
	}
	public Integer sum()
	{
		return getInteger("sum");
	}

	public String targetFaceID()
	{
		return getString("targetFaceId");
	}

	/**
	 * Takes the first word of the name; e.g. a name of 70m Round gives 70m.
	 */
	public String typeName()
	{
		return first(name().split(" "));
	}
	public String name()
	{
		return getString("name");
	}

	public boolean hasSomeArrowPosition()
	{
		for(ResultEnd end : ends())
			for(ResultArrow arrow : end.arrows())
				if (arrow.isPlaced())
					return true;
		return false;
	}
	
	private DistanceMaxAndAlmostMax _maxAndAlmostMax; 
	public DistanceMaxAndAlmostMax countMaxAndAlmostMax(TargetFace targetFace)
	{
		// Builds a new count on every call; the cached field is only cleared when the sum is
		// written.
		return new DistanceMaxAndAlmostMax(this, targetFace);
	}
}
