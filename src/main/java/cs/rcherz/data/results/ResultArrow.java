/*
 * One shot held as JSON: its index, its score value and an optional x/y position on the target.
 */
package cs.rcherz.data.results;

import static cs.java.lang.CSLang.*;

import cs.android.json.CSJSONData;

public class ResultArrow extends CSJSONData
{
	
	public ResultArrow() {}
	
	/**
	 * A new arrow starts with an empty value and null coordinates.
	 */
	public ResultArrow(int index) 
	{
		put("arrowIndex", index);
		reset();
	}

	public int arrowIndex()
	{
		return getInteger("arrowIndex");
	}

	/**
	 * An arrow counts as placed only with both coordinates and a non-blank value.
	 */
	public boolean isPlaced() 
	{
		return allIs(x(), y()) && isValueSet();
	}

	public void reset() 
	{
		valueImpl("");
		x(null);
		y(null);
	}
	
	public String value()
	{
		return getString("value");
	}

	public void value(String value)
	{
		// Logs the value before storing it; reset uses valueImpl directly and skips the log.
		info("ResultArrow value", value);
		valueImpl(value);
	}

	public Double x()
	{
		return getDouble("x");
	}

	public void x(Double x)
	{
		put("x", x);
	}

	public Double y()
	{
		return getDouble("y");
	}

	public void y(Double y)
	{
		put("y", y);
	}

	private void valueImpl(String value) 
	{
		put("value", value);
	}

	public boolean isValueSet()
	{
		// A value made only of whitespace counts as not set.
		return is(value()) && set(value().trim());
	}
}
