/*
 * Upload response exposing the photoUUID string of the uploaded photo.
 */
package cs.rcherz.data.common;

import cs.rcherz.data.main.ServerData;

public class ImageUploadData extends ServerData {

    public String getPhotoUUID() {
        return getString("photoUUID");
    }

}
