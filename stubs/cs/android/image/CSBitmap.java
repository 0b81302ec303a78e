// Stand-in for the maker's cs.android framework: written from its callers in src/main/java.
package cs.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

import cs.java.lang.CSLang;

public final class CSBitmap
{
    private CSBitmap()
    {
    }

    /**
     * Shrinks the image file in place so that it fits within the given size; smaller images stay as they are.
     */
    public static void resizeImage(String path, int maxWidth, int maxHeight)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return;
        int width = options.outWidth, height = options.outHeight;
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        if (scale >= 1) return;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= width * scale) options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return;
        // The sizes from the original bounds: decoding a sample overwrites options.outWidth and outHeight.
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(path))
        {
            resized.compress(format, 90, out);
        }
        catch (IOException e)
        {
            throw CSLang.exception(e);
        }
    }
}
