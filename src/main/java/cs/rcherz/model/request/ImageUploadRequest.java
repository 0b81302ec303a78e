/*
 * Constructing it uploads the file at once as multipart part "qqfile" to the photo endpoint, with
 * the gallery uuid as a query parameter.
 */
package cs.rcherz.model.request;

import cs.rcherz.data.common.ImageUploadData;

import java.io.File;

public class ImageUploadRequest  extends Request<ImageUploadData> {

   public ImageUploadRequest(String uuid, File file) {
      super("ajax/upload.photos/", new ImageUploadData(), "galleryUUID", uuid);
      post("qqfile", file);
   }


}
