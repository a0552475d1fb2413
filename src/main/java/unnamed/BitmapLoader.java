/*
 * Decodes in two passes: the first reads only the picture's size, and the second decodes with a
 * power-of-two sample size. The result is then scaled to exactly width by height. The first
 * overload fixes the pixel format to ARGB_8888.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a picture file at the size it is shown, sampling down large files first.
 */
public class BitmapLoader {

    /**
     * Null when the file cannot be decoded.
     */
    public static Bitmap load(Context context, String path, int width, int height) {
        return load(path, width, height, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap load(String path, int width, int height, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(path, options);
        // A size of zero or less means the file is missing or not a decodable picture.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // The largest power of two that keeps the decoded picture at least the shown size.
        int sampleSize = 1;
        // Example: a 4000x3000 file shown at 960x540 steps to 2 (2000x1500), then to 4 (1000x750).
        // 8 would give 500x375, below the shown size, so the loop stops at 4.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        // Scaling ignores the aspect ratio, so the picture is stretched to the exact size asked
        // for.
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        // createScaledBitmap can return its source when no scaling is needed, so only a distinct
        // source is recycled.
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }
}
