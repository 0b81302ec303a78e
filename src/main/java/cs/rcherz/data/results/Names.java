/*
 * List of Name items; the varargs constructor builds an unnamed list holding the given names.
 */
package cs.rcherz.data.results;

import static cs.java.lang.CSLang.*;

import cs.rcherz.data.common.ListData;

public class Names extends ListData<Name>
{
	public Names(String name) 
	{
		super(name, Name.class);
	}

	public Names(Name... names) 
	{
		this((String)null);
		_list = list(names);
	}
}
