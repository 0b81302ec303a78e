/*
 * Base for controllers that send a Result to the server. It turns the result's days into save JSON
 * and adds the device location. Each day becomes a dayId with one flat ends array, and each end
 * carries its distance id, its position in that distance and each arrow's index, value and
 * coordinates.
 */
package cs.rcherz.data.results;

import static cs.java.lang.CSLang.*;

import cs.android.json.CSJSON;
import cs.android.json.CSJSONArray;
import cs.android.json.CSJSONObject;
import cs.android.viewbase.CSContextController;
import cs.java.collections.CSIteration;
import cs.rcherz.model.main.RcherzModel;

public abstract class ResultSaveBase extends CSContextController
{
	protected Result _result;

	public ResultSaveBase(Result result)
	{
		_result = result;
	}

	private CSJSONObject createArrowSave(ResultArrow arrow)
	{
		CSJSONObject result = CSJSON.createObject();
		result.put("index", arrow.arrowIndex());
		result.put("value", arrow.value());
		result.put("x", arrow.x());
		result.put("y", arrow.y());
		return result;
	}

	protected CSJSONArray createDays()
	{
		CSJSONArray result = CSJSON.createArray();
		for (ResultDay day : _result.days())
			result.add(createDaySave(day));
		return result;
	}

	private CSJSONObject createDaySave(ResultDay resultDay)
	{
		CSJSONObject result = CSJSON.createObject();
		// Ends from every distance of the day go into this single array, told apart by distanceId.
		CSJSONArray ends = CSJSON.createArray(); 
		result.put("dayId", resultDay.id());
		result.put("ends", ends);
		for (ResultDistance distance : resultDay.distances())
		{
			CSIteration<ResultEnd> it = iterate(distance.ends());
			for (ResultEnd end : it)
			{
				// The end index is the end's position in the distance's list, not its stored
				// endIndex.
				CSJSONObject endSave = createEndSave(distance, end, it.index());
				if (is(endSave))
					ends.add(endSave);
			}
		}
		return result;
	}

	private CSJSONObject createEndSave(ResultDistance resultDistance, ResultEnd end, int index)
	{
		CSJSONObject result = CSJSON.createObject();
		result.put("distanceId", resultDistance.id());
		result.put("endIndex", index);
		CSJSONArray arrows = CSJSON.createArray();
		for (ResultArrow arrow : end.arrows())
			arrows.add(createArrowSave(arrow));
		result.put("arrows", arrows);
		return result;
	}

	/**
	 * Reads latitude and longitude from the model's location each time it is called.
	 */
	protected CSJSONObject createLocation()
	{
		CSJSONObject result = CSJSON.createObject();
		result.put("latitude", RcherzModel.model().location().latitude());
		result.put("longitude", RcherzModel.model().location().longitude());
		return result;
	}
}
