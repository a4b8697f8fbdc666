package core.image.tools.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Decodes a local image file down-sampled to about the screen size, so large photos do not
 * exhaust memory. Returns null when the path is null or the file cannot be decoded.
 */
public class BitmapDecoder {

    public static Bitmap decode(String localPath, Context context) {
        if (localPath == null) {
            return null;
        }
        // Defaults used when context is null.
        int maxWidth = 1080;
        int maxHeight = 1920;
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Kept at least 1 so that the halving loop below always ends.
            maxWidth = Math.max(metrics.widthPixels, 1);
            maxHeight = Math.max(metrics.heightPixels, 1);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight; no pixels are allocated.
        BitmapFactory.decodeFile(localPath, options);
        int sampleSize = 1;
        // Halve until both sides fit the screen.
        while (options.outWidth / (sampleSize * 2) >= maxWidth
                || options.outHeight / (sampleSize * 2) >= maxHeight) {
            // This stops once a further halving would drop a side below the screen, so the result
            // can be up to twice the screen size. E.g. a 4000 x 3000 photo on a 1080 x 1920 screen
            // gives 2, which decodes to 2000 x 1500.
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // Always a power of two.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(localPath, options);
    }
}
