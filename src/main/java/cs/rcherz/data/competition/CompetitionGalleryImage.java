/*
 * One gallery photo, with its URLs, gallery and photo UUIDs, and uploader details read from JSON.
 * date() reads the "time" key, and userName() reads "user_name" while userId() reads "userId".
 */
package cs.rcherz.data.competition;

import cs.rcherz.data.main.ServerData;

public class CompetitionGalleryImage extends ServerData {

    public String url() {
        return getString("url");
    }

    public String galleryUUID() {
        return getString("galleryUUID");
    }

    public String photoUUID() {
        return getString("photoUUID");
    }

    public String thumbnailUrl() {
        return getString("thumbnailUrl");
    }

    public String userId() {
        return getString("userId");
    }

    public String date() {
        return getString("time");
    }

    public String userName() {
        return getString("user_name");
    }
}
