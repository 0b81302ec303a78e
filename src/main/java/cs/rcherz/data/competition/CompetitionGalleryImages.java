/*
 * Gallery listing with the gallery UUID and a photo list built once from the "photos" key and
 * cached.
 */
package cs.rcherz.data.competition;

import cs.java.collections.CSList;
import cs.rcherz.data.main.ServerData;

import static cs.java.lang.CSLang.*;

public class CompetitionGalleryImages extends ServerData {

    private CSList<CompetitionGalleryImage> _images;

    public String galleryId() {
        return getString("galleryUUID");
    }

    public CSList<CompetitionGalleryImage> images() {
        return no(_images) ? (_images = createList("photos", CompetitionGalleryImage.class)) : _images;
    }

}
