/*
 * Reads the full, resized and thumb profile image URLs from the photoUrls object of an upload
 * response.
 */
package cs.rcherz.data.main;

import cs.android.json.CSJSONData;

public class UploadProfileImageData extends ServerData
{
	public CSJSONData photoUrls() { return getData("photoUrls"); }
	
	public String large() { return photoUrls().getString("full"); }

	public String medium() { return photoUrls().getString("resized"); }

	public String small() { return photoUrls().getString("thumb"); }
}
