/*
 * Stores an id and a name in its JSON object and uses the name as its string form, e.g. when shown
 * in a list.
 */
package cs.rcherz.data.results;

import cs.android.json.CSJSONData;
import cs.java.lang.CSID;
import cs.java.lang.CSName;

public class Name extends CSJSONData implements IName, CSName, CSID
{
	public Name(String id, String name) 
	{
		put("id", id);
		put("name", name);
	}
	
	public Name() {}
	
	public String id()
	{
		return getString("id");
	}
	
	public String name()
	{
		return getString("name");
	}
	
	@Override
	public String toString()
	{
		return name();
	}
}
