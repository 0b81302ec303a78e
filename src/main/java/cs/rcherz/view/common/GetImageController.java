/*
 * Lets the user pick an image from the album or take one with the camera, copies it into a cache
 * file, resizes it, and hands the file to the owning controller through GetImageListener. show
 * first asks for the camera permission; the permission callback runs showImpl, which prepares the
 * cache file path and a new MediaStore URI and then offers Album, Cancel and Camera buttons.
 * Either choice starts an activity and registers a listener on onActivityResult that, on success,
 * streams the image into onSelectImage. The generic constructors require the owner to be both a
 * RcherzController and a GetImageListener.
 */
package cs.rcherz.view.common;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import cs.android.image.CSBitmap;
import cs.android.view.CSAlertDialog;
import cs.android.viewbase.CSActivityResult;
import cs.android.viewbase.CSView;
import cs.java.callback.CSRun;
import cs.java.callback.CSRunWithWith;
import cs.java.event.CSEvent;
import cs.java.event.CSListener;
import cs.java.lang.CSLang;
import cs.rcherz.model.main.RcherzModel;
import cs.rcherz.view.main.RcherzController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class GetImageController extends RcherzController{

    //=========================================
    // Members
    //=========================================
    private GetImageListener _uploadListener;

    /**
     * Base file name, without extension, for the cached image; createTempFile appends .jpg.
     */
    private String _tempImageName;
    /**
     * Cache file that the picked or captured image is copied into; it stays null until showImpl
     * has run.
     */
    private File _imagePath;
    /**
     * MediaStore entry the camera is told to write to; the camera result listener reads the image
     * back from it.
     */
    private Uri _photoURI;
    private String _title;

    //=========================================
    // Cons
    //=========================================

    public <T extends RcherzController & GetImageListener> GetImageController(T controller, String tempImageName) {
        super(controller);
        _uploadListener = controller;
        _tempImageName = tempImageName;
    }

    public <T extends RcherzController & GetImageListener> GetImageController(T controller, String tempImageName, String chooserTitle) {
        super(controller);
        _uploadListener = controller;
        _tempImageName = tempImageName;
        _title = chooserTitle;
    }

    //=========================================
    // Public
    //=========================================
    public File getImagePath() {
        return _imagePath;
    }

    //=========================================
    // Private
    //=========================================
    private void createTempFile(String tempImageName) {

        // Every show reuses the same name, so each new image overwrites the previous cache file.
        _imagePath = new File(RcherzModel.model().cacheDir(), tempImageName + ".jpg");

        //Photo URI
        ContentValues values = new ContentValues();

        // An empty ContentValues creates a fresh external image entry, and its URI is later passed
        // to the camera as EXTRA_OUTPUT.
        _photoURI = activity().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

    }

    //=========================================
    // Public
    //=========================================
    @Override
    public CSView<View> show() {

        // The dialog is only built inside the permission callback, and show returns this without
        // waiting for it.
        requestPermissions(CSLang.list(Manifest.permission.CAMERA), new CSRun() {
            @Override
            public void run() {
                showImpl();
            }
        });

         return this;
    }

    private void showImpl(){



        // The file and the URI are created before the dialog, so both exist whichever button is
        // pressed; Cancel leaves them unused.
        createTempFile(_tempImageName);

        new CSAlertDialog(this)
                .buttons("Album", "Cancel", "Camera", new CSRunWithWith<String, CSAlertDialog>() {
                    @Override
                    public void run(String bt, CSAlertDialog dialog) {

                        // Button texts are compared literally, so they must match the labels
                        // passed to buttons above.
                        if ("Album".equals(bt))
                            onSelectPhoto();
                        else if ("Camera".equals(bt))
                            onTakePhoto();
                    }
                }).text(_title,null).show();

    }

    //=========================================
    // Private
    //=========================================


    private void onSelectImage(InputStream in) {

        showProgress();

        try {
            // createNewFile leaves an existing file in place, and the FileOutputStream then
            // truncates it before the copy.
            _imagePath.createNewFile();
            CSLang.copy(in, new FileOutputStream(_imagePath));
        } catch (Exception e) {

            // Any copy failure hides the progress and is rethrown, so the listener is skipped.
            hideProgress();
            throw CSLang.exception(e);
        }

        // The resize runs on the copied file's path, with 1024 and 768 as the size arguments.
        CSBitmap.resizeImage(_imagePath.getAbsolutePath(), 1024, 768);

        hideProgress();

        // The listener is reached only after a successful copy and resize.
        _uploadListener.getImageControllerOnReady(_imagePath);
    }

    private void onSelectPhoto() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // The listener calls e.cancel() after handling the result, whatever the result code, so it
        // reacts to this one pick.
        onActivityResult.add((e, arg) -> {

            if (arg.resultCode == Activity.RESULT_OK) {

                // On RESULT_OK the content URI in the returned intent is opened and copied; any
                // other result code skips the copy.
                onSelectImage(openInputStream(arg.data.getData()));
            }

            e.cancel();

        });

        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 0);
    }

    private void onTakePhoto() {

        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the image to _photoURI, so its result listener reads from that URI and
        // not from the intent data.
        i.putExtra(MediaStore.EXTRA_OUTPUT, _photoURI);

        onActivityResult.add(new CSListener<CSActivityResult>() {
            @Override
            public void onEvent(CSEvent.EventRegistration e, CSActivityResult arg) {

                if (arg.resultCode == Activity.RESULT_OK)
                    onSelectImage(openInputStream(_photoURI));

                e.cancel();
            }
        });
        startActivityForResult(i, 0);
    }

    /**************************************
     * Types
     **************************************/
    public interface GetImageListener {

        /**
         * Called with the cache file once the image has been copied and resized; it is not called
         * when the result code is not RESULT_OK.
         */
        void getImageControllerOnReady(File imageFile);
    }

}
