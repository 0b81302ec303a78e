/*
 * Wraps a JSON object from a server response and reads the common status fields: the success flag,
 * the error text, per-field errors and the message. Date and time conversion is passed to the
 * model's server object, so all subclasses share one format. The parent-and-name constructor
 * attaches this instance to a child object of the parent, so later writes land in the parent's
 * tree.
 */
package cs.rcherz.data.main;

import static cs.java.lang.CSLang.*;

import cs.android.json.CSJSON;
import cs.android.json.CSJSONArray;
import cs.android.json.CSJSONData;
import cs.android.json.CSJSONObject;
import cs.rcherz.model.main.RcherzModel;

import java.util.Date;

public class ServerData extends CSJSONData
{
	public ServerData() {}
	
	public ServerData(CSJSONObject json) 
	{
		super(json);
	}
	
	public ServerData(CSJSONData parent, String name)
	{
		CSJSONObject json = parent.get(name);
		// When the parent lacks the key, an empty object is put there first, so edits made through
		// this instance show up in the parent.
		if (no(json))
		{
			json = CSJSON.createObject();
			parent.put(name, json);
		}
		load(json);
	}
	
	public ServerData(CSJSONData json)
	{
		this(json.object());
	}
	
	public String error()
	{
		return getString("error");
	}
	
	public CSJSONObject errors()
	{
		return get("errors");
	}
	
	public CSJSONArray fields()
	{
		return getArray("fields");
	}
	
	public String message()
	{
		return getString("message");
	}
	
	public boolean success()
	{
		Boolean success = getBoolean("success");
		// The is check guards the unboxing of the Boolean, so a missing flag reads as false
		// instead of failing.
		return is(success) ? success : false;
	}
	
	public Date parseDate(String date)
	{
		return RcherzModel.model().server().parseDate(date);
	}
	
	public String toServerDate(Date date)
	{
		return RcherzModel.model().server().toServerDate(date);
	}
	
	public String toServerDateTime(Date date)
	{
		return RcherzModel.model().server().toServerDateTime(date);
	}
	
	public Date parseTime(String date)
	{
		return RcherzModel.model().server().parseTime(date);
	}

	public String toServerTime(Date time)
	{
		return RcherzModel.model().server().toServerTime(time);
	}
}
