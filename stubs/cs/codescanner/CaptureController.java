// Stand-in for the maker's cs.codescanner scanner: camera preview frames decoded with zxing, written from its callers in src/main/java.
package cs.codescanner;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import cs.android.viewbase.CSLayoutId;
import cs.android.viewbase.CSViewController;
import cs.java.lang.CSLang;

/**
 * Shows the camera preview under its layout's views while resumed and decodes each preview frame
 * until one holds a code of the wanted formats; then onDecodeDone() runs.
 */
@SuppressWarnings("deprecation")
public class CaptureController extends CSViewController
{
    protected final Capture capture = new Capture();

    public CaptureController(CSViewController parent, CSLayoutId layout)
    {
        super(parent, layout);
    }

    @Override
    protected void onCreate()
    {
        super.onCreate();
        SurfaceView preview = new SurfaceView(activity());
        preview.getHolder().addCallback(capture);
        ((ViewGroup) asView()).addView(preview, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        capture.open();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        capture.close();
    }

    protected void onDecodeDone()
    {
    }

    public class Capture implements SurfaceHolder.Callback, Camera.PreviewCallback
    {
        private final Set<BarcodeFormat> _formats = EnumSet.noneOf(BarcodeFormat.class);
        private final MultiFormatReader _reader = new MultiFormatReader();
        private SurfaceHolder _holder;
        private Camera _camera;
        private boolean _flash;
        private Result _lastResult;

        /**
         * The formats to decode; empty means every format.
         */
        public Collection<BarcodeFormat> getFormats()
        {
            return _formats;
        }

        public Result lastResult()
        {
            return _lastResult;
        }

        public void setFlash(boolean on)
        {
            _flash = on;
            if (_camera == null) return;
            Camera.Parameters parameters = _camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            _camera.setParameters(parameters);
        }

        void open()
        {
            try
            {
                _camera = Camera.open();
            }
            catch (RuntimeException e)
            {
                CSLang.warn(e, "Camera not available");
            }
            if (_camera == null) return;
            if (_flash) setFlash(true);
            _camera.setPreviewCallback(this);
            if (_holder != null) startPreview();
        }

        void close()
        {
            if (_camera == null) return;
            _camera.setPreviewCallback(null);
            _camera.stopPreview();
            _camera.release();
            _camera = null;
        }

        private void startPreview()
        {
            try
            {
                _camera.setPreviewDisplay(_holder);
            }
            catch (IOException e)
            {
                throw CSLang.exception(e);
            }
            _camera.startPreview();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            _holder = holder;
            if (_camera != null) startPreview();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            _holder = null;
            if (_camera != null) _camera.stopPreview();
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera)
        {
            if (data == null || _camera == null) return;
            Camera.Size size = camera.getParameters().getPreviewSize();
            Result result = decode(data, size.width, size.height);
            if (result == null) return;
            _lastResult = result;
            _camera.setPreviewCallback(null);
            onDecodeDone();
        }

        private Result decode(byte[] data, int width, int height)
        {
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            if (!_formats.isEmpty()) hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.copyOf(_formats));
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            try
            {
                return _reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            }
            catch (NotFoundException e)
            {
                return null;
            }
            finally
            {
                _reader.reset();
            }
        }
    }
}
