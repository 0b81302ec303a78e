package cs.rcherz.scoring;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static cs.rcherz.scoring.model.ScoringModel.model;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start command: runs the app in Robolectric, its host here, from the manifest's launcher activity,
 * against the server named by the rcherz.server property, then writes a picture of the first screen
 * (target/start.png) and the app's log (target/app.log). build/start.sh starts the server stand-in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        ScoringApplicationActivity activity = Robolectric.buildActivity(ScoringApplicationActivity.class).setup().get();
        // For 3 seconds of real time, the main looper is idled every 50 ms, so replies from the
        // real server get handled.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50))
            shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView().getRootView();
        // With no real window, the view tree must be measured and laid out at 1280x800 before
        // drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png"))
        {
            // PNG is lossless; the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(Paths.get("target/app.log"), model().logger().logString().getBytes(StandardCharsets.UTF_8));
    }
}
