/*
 * One day of a result, with its id, its name and a lazily built list of distances that can be
 * searched by id.
 */
package cs.rcherz.data.results;

import static cs.java.lang.CSLang.*;

import cs.java.callback.CSReturn;
import cs.java.collections.CSList;
import cs.rcherz.data.main.ServerData;

public class ResultDay extends ServerData implements CSReturn<ResultDistance>
{
	public String id()
	{
		return getString("id");
	}
	
	public String name()
	{
		return getString("name");
	}
	
	public CSList<ResultDistance> distances()
	{
		if (no(_distances)) 
			_distances = createList("distances", this);
		return _distances;
	}
	
	private CSList<ResultDistance> _distances;

	@Override
	public ResultDistance invoke() 
	{
		return new ResultDistance();
	}
	
	/**
	 * Linear search that returns the first distance with a matching id, or null when none matches.
	 */
	public ResultDistance findDistance(String distanceId)
	{
		for(ResultDistance distance: distances())
			if (equal(distance.id(), distanceId))
				return distance;
		return null;
	}
}
