/*
 * Holds one scored result as JSON, with days holding distances, distances holding ends and ends
 * holding arrows, each list built lazily through an invoke factory. Setters that change scored
 * content write the field and call unsaved(true), which stores the offline flag and fires the
 * registered callback only when the state actually flips. The constructor id, a save counter and
 * the direction of the last position update live only in memory.
 */
package cs.rcherz.data.results;

import static cs.java.lang.CSLang.*;

import cs.android.CSLocale;
import cs.android.json.CSJSONData;
import cs.java.callback.CSReturn;
import cs.java.callback.CSRun;
import cs.java.collections.CSList;
import cs.rcherz.data.main.ServerData;

public class Result extends ServerData implements CSReturn<ResultDay>
{
	/**
	 * Keeps a single callback, fired whenever the unsaved state flips; a later call replaces it.
	 */
	public void onOfflineChanged(CSRun onOfflineChanged)
	{
		_onOfflineChanged = onOfflineChanged;
	}
	
	public String arrow()
	{
		return getString("arrowsId");
	}

	public void arrow(String arrow)
	{
		put("arrowsId", arrow);
		unsaved(true);
	}
	
	private CSRun _onOfflineChanged;

	/**
	 * Returns early when nothing changes, so a run of edits fires the callback only once.
	 */
	public void unsaved(boolean value)
	{
		if (isUnsaved() == value)
			return;
		put("offline", value);
		fire(_onOfflineChanged);
	}
	
	public boolean isUnsaved()
	{
		return set(getBoolean("offline"));
	}

	public String bow()
	{
		return getString("bowId");
	}

	public void bow(String bow)
	{
		put("bowId", bow);
		unsaved(true);
	}

	/**
	 * Adds the sums of all non-shoot-off distances, storing each distance's sum along the way,
	 * then saves the total as finalResult, which also marks the result unsaved; e.g. distances of
	 * 280, 275 and a shoot-off of 9 give 555.
	 */
	public String calculateSum()
	{
		int sum = 0;
		for(ResultDay day : days())
			for (ResultDistance distance : day.distances())
			{
				int distanceSum = distance.calculateSum();
				if (!distance.isShootOff())
					sum += distanceSum;
			}
		finalResult(sum + "");
		return sum + "";
	}

	/**
	 * Built once from the days array and cached, with this object acting as the factory for new
	 * days.
	 */
	public CSList<ResultDay> days()
	{
		if (no(days)) days = createList("days", this); 
		return days;
	}
	
	private CSList<ResultDay> days;

	public void finalResult(String finalResult)
	{
		put("finalResult", finalResult);
		unsaved(true);
	}
	
	public Integer clouds()
	{
		return asInt(getString("clouds"));
	}

	public void clouds(int clouds)
	{
		put("clouds", clouds + "");
		unsaved(true);
	}

	public String club()
	{
		return getString("archeryClubName");
	}

	public String competitionId()
	{
		CSJSONData competition = competition();
		return is(competition) ? competition.getString("id") : null; 
	}
	
	public String competitionTargetIcon()
	{
		CSJSONData competition = competition();
		return is(competition) ? competition.getString("iconUrl") : null; 
	}

	/**
	 * A result without a competition object counts as practice.
	 */
	public boolean isPractice()
	{
		return no(competition());
	}
	
	private CSJSONData competition()
	{
		return getData("competition");
	}

	public String coupledResultId()
	{
		return getString("coupledResultId");
	}

	@Override
	public ResultDay invoke()
	{
		return new ResultDay();
	}

	public String date()
	{
		return getString("date");
	}
	
	public Integer emotion()
	{
		return asInt(getString("emotion"));
	}

	public void emotion(int emotion)
	{
		put("emotion", emotion + "");
		unsaved(true);
	}

	public String finalResult()
	{
		return getString("finalResult");
	}
	
	public String formatName()
	{
		return getString("formatName");
	}
	
	/**
	 * Counts the arrows that have a value, across all days, distances and ends, and returns the
	 * count as text.
	 */
	public String hits()
	{
		int result = 0;
		for(ResultDay day : days())
			for (ResultDistance distance : day.distances())
				for (ResultEnd end : distance.ends())
					for (ResultArrow arrow : end.arrows())
						if (set(arrow.value()))
							result++;
		return result + "";
	}
	
	/**
	 * Falls back to the competition icon, or null for a practice result without a competition.
	 */
	public String iconURL()
	{
		if (is(getString("iconUrl")))
			return getString("iconUrl");
		return is(competition()) ? competition().getString("iconUrl") : null;
	}
	
	/**
	 * Returns the id passed to the constructor, not an id stored in the JSON; the no-argument
	 * constructor leaves it null.
	 */
	public String id()
	{
		return _resultId;
	}
	private String _resultId;

	/**
	 * The save counter is kept in memory only and never written to the JSON.
	 */
	public void incrementSavedCount()
	{
		_savedCount++;
	}
	private int _savedCount = 0;

	/**
	 * A result is treated as head-to-head whenever a final round name is set.
	 */
	public boolean isHeadToHead()
	{
		return set(finalRoundName());
	}
	
	public String finalRoundName()
	{
		return getString("finalRoundName");
	}

	public Boolean isLocked()
	{
		return getBoolean("isLocked");
	}
	
	public String userId()
	{
		return getString("userId");
	}

	/**
	 * Score type id 2 marks the set-system format.
	 */
	public boolean isSetSystemFormat()
	{
		return "2".equals(finalFormatScoreTypeId());
	}

	public String finalFormatScoreTypeId()
	{
		return getString("finalFormatScoreTypeId");
	}
	
	public Boolean isWinner()
	{
		return getBoolean("isWinner");
	}

	public String name()
	{
		return is(competition()) ? competition().getString("name") : "Practice";
	}

	public String note()
	{
		return getString("note");
	}

	public void note(String note)
	{
		put("note", note);
		unsaved(true);
	}

	public void resetSavedCount()
	{
		_savedCount = 0;
	}

	public int savedCount()
	{
		return _savedCount;
	}

	public String shareMessage()
	{
		return getString("socialShareMessageTemplate");
	}

	public String socialShareURL()
	{
		return getString("socialShareUrl");
	}

	public String targetName()
	{
		return getString("targetName");
	}

	static final String CELSIUS_UNITS = "c";
	static final String FAHRENHEIT_UNITS = "f";

	/**
	 * Converts the stored temperature from its recorded units to the device locale and gives 0
	 * when none is stored; any units value other than c is treated as Fahrenheit.
	 */
	public int temperatureInLocale()
	{
		if (no(temperature())) 
			return 0;
		return (int)(isCelsiusUnits() ? CSLocale.fromCelsiusToLocale(temperature().intValue()) : CSLocale.fromFahrenheitToLocale(temperature().intValue()));
	}

	public Integer temperature()
	{
		return getInteger("temperature");
	}

	boolean isCelsiusUnits()
	{
		return CELSIUS_UNITS.equals(units());
	}

	public String units()
	{
		return getString("units");
	}

	/**
	 * Stores the value as given and records units from the device's metric setting, so the getter
	 * above can later convert it back.
	 */
	public void temperatureInLocale(int temperature)
	{
		temperature(temperature);
		units(CSLocale.isMetric() ? CELSIUS_UNITS : FAHRENHEIT_UNITS);
	}

	public String userImageUrl()
	{
		return getString("userImageUrl");
	}

	public String userName()
	{
		return getString("userName");
	}

	public Integer wind()
	{
		return asInt(getString("wind"));
	}

	public void wind(int wind)
	{
		put("wind", wind + "");
		unsaved(true);
	}

	/**
	 * Unlike the content setters, this does not mark the result unsaved.
	 */
	public void winner(boolean winner)
	{
		put("isWinner", winner);
	}

	void temperature(int temp)
	{
		put("temperature", temp + "");
		unsaved(true);
	}

	void units(String units)
	{
		put("units", units);
		unsaved(true);
	}
	
	public Result() {}
	public Result(String id) {_resultId = id;}
	
	private PositionChange _positionChange;

	public static enum PositionChange
	{
		Increase,
		Decrease,
		Same}

	public PositionChange positionChange()
	{
		return _positionChange;
	}
	
	/**
	 * Compares the new position with the stored one before overwriting it: a lower number is an
	 * Increase (e.g. 5 to 3), a higher one a Decrease, and a missing old or new value clears the
	 * change.
	 */
	public void position(String position)
	{
		if (allIs(position(), position))
			if (asInt(position) < asInt(position()))
				_positionChange = PositionChange.Increase;
			else 
				if (asInt(position) > asInt(position()))
					_positionChange = PositionChange.Decrease;
				else
					_positionChange = PositionChange.Same;
		else _positionChange = null;
		// The old value has to be read above, before this put replaces it.
		put("position", position);
	}
	
	public String position()
	{
		return getString("position");
	}
	
}
