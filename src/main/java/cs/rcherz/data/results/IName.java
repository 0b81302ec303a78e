/*
 * Contract for items that expose an identifier and a display name.
 */
package cs.rcherz.data.results;

public interface IName
{
	public String id();
	
	public String name();
}
