/*
 * Downloads a server file into an "export" folder under the app's files directory and stores the
 * saved File in its FileData. start() logs, adds the per-call parameters through prepareRequest
 * and calls send(), which routes through the base class to the overridden sendWork. sendWork shows
 * a progress bar from the controller and streams the file with AndroidNetworking. On completion
 * the file goes through processContent(File) and success(). On error the base class's string-based
 * processContent reports the failure.
 */
package cs.rcherz.model.request;

import android.widget.ProgressBar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;

import cs.rcherz.data.common.FileData;
import cs.rcherz.view.main.RcherzController;

import java.io.File;

import static cs.java.lang.CSLang.*;

public class DownloadRequest extends Request<FileData> {

   /**
    * Resolved when the object is built; the constructor creates it so the download has a target
    * folder.
    */
   private File        exportDir = new File(getFilesDir(), "export");
   private String      title;
   private String      extension;
   private RcherzController controller;
   private String      fileName;

   public DownloadRequest(RcherzController controller, String uuid, String title, String extension) {
      // The uuid is passed as the request method, so it becomes the path set on the server URL.
      super(uuid, new FileData());
      this.controller = controller;
      this.title = title;
      this.extension = extension;
      // The extension is appended as given, e.g. "report" + ".pdf" gives "report.pdf", so it must
      // carry its own dot.
      fileName = title + extension;
      title("Downloading...\n" + this.title + " from " + uuid);
      exportDir.mkdirs();
   }

   public DownloadRequest start() {
      info("downloading", url(), title, extension);
      prepareRequest();
      send();
      return this;
   }

   protected void processContent(File file) {
      info("File download success", file);
      data().setFile(file);
      success();
   }

   @Override
   protected void sendWork() {
      ProgressBar bar = controller.progress().showBar();
      AndroidNetworking.download(url().toString(), exportDir.getPath(), fileName)
                       .build()
                       .setDownloadProgressListener((bytesDownloaded, totalBytes) -> {
                          // Max is reset on every callback; byte counts are cast to int for the
                          // ProgressBar.
                          bar.setMax((int) totalBytes);
                          bar.setProgress((int) bytesDownloaded);
                       })
                       .startDownload(new DownloadListener() {
                          @Override
                          public void onDownloadComplete() {
                             processContent(new File(exportDir.getPath(), fileName));
                          }

                          @Override
                          public void onError(ANError error) {
                             // Null content sends the error body through the shared JSON parsing
                             // and failure reporting.
                             processContent(null, null, error);
                          }
                       });
   }

}
