/*
 * Reads the id of a newly added result from the server response.
 */
package cs.rcherz.data.results;

import cs.rcherz.data.main.ServerData;

public class ResultAdd extends ServerData
{
	public String resultId()
	{
		return getString("resultId");
	}
}
