/*
 * Hosts a QR code scanner in a frame and delivers the decoded text either to a callback or, when
 * there is none, to the hosting activity as a result. An inner CaptureController with its own
 * layout adds QR codes to its formats and offers a flash toggle when the device has a flash; its
 * view is added to this controller's frame in onCreate. After a decode, the callback path hides
 * this controller, while the activity path sets the result with the CODE extra and finishes the
 * activity.
 */
package cs.rcherz.view.common;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;

import cs.android.viewbase.CSInViewController;
import cs.codescanner.CaptureController;
import cs.java.callback.CSRunWith;
import cs.java.lang.CSLang;
import cs.rcherz.R;
import cs.rcherz.view.main.RcherzController;
import cs.rcherz.view.main.ScannerActivity;

public class QRCaptureController extends RcherzController {

    //=========================================
    // Constants
    //=========================================
    public static final String CODE = "code";
    /**
     * Result code passed to setResult on the activity path; the decoded text is stored under the
     * CODE extra.
     */
    public static final int RESULT_OK = 68767;

    //=========================================
    // Members
    //=========================================
    private CSRunWith<String> _onDecodeDoneListener;

    /**
     * This field initializer runs before the constructor body, so _onDecodeDoneListener is still
     * null at this point; it is only read later, in onDecodeDone.
     */
    private final CaptureController _captureController = new CaptureController(this, layout(R.layout.scoring_qr_capture)) {
        {
            capture.getFormats().add(BarcodeFormat.QR_CODE);
        }

        @Override
        protected void onCreate() {
            super.onCreate();

            // The flash checkbox is shown only on devices that report a camera flash.
            show(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH), R.id.qr_capture_flash_check);

            view(R.id.qr_capture_flash_check)
                    .onChecked((button, checked) ->
                            capture.setFlash(checked));

        }

        @Override
        protected void onDecodeDone() {

            // The path is chosen on each decode from whether a callback was given; the
            // ScannerActivity constructor leaves it null.
            if (CSLang.is(_onDecodeDoneListener)) {
                _onDecodeDoneListener.run(capture.lastResult().getText());
                QRCaptureController.this.hide();
            }
            else {

                Intent resultIntent = new Intent();

                resultIntent.putExtra(CODE, capture.lastResult().getText());

                activity().setResult(RESULT_OK, resultIntent);
                activity().finish();
            }
        }
    };

    //=========================================
    // Constructor
    //=========================================
    public QRCaptureController(ScannerActivity scannerActivity) {
        super(scannerActivity, layout(R.layout.scoring_qr_capture_frame));
    }

    public QRCaptureController(CSInViewController inView, CSRunWith<String> onDecodeDoneListener) {
        super(inView, layout(R.layout.scoring_qr_capture_frame));
        _onDecodeDoneListener = onDecodeDoneListener;
    }

    //=========================================
    // Overrides
    //=========================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The capture view is added to the frame before the base onCreate runs.
        asFrame().addView(_captureController.asView());

        super.onCreate(savedInstanceState);
    }

}
