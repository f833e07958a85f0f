package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes photos no larger than needed: the image is read at the largest power-of-two reduction
 * that still leaves it at least the requested width and height.
 */
public final class BitmapDecoder {

    private BitmapDecoder() {
    }

    /**
     * Decodes the file at path for a reqWidth x reqHeight view. With a cache, a bitmap already
     * decoded for this path and size is taken from it, and a newly decoded one is added to it.
     * Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight, ImageCache cache) {
        if (cache != null) {
            Bitmap cached = cache.get(path, reqWidth, reqHeight);
            if (cached != null) {
                return cached;
            }
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        if (cache != null && bitmap != null) {
            cache.put(path, reqWidth, reqHeight, bitmap);
        }
        return bitmap;
    }

    /**
     * The power of two to divide both sides of the image (options.outWidth/outHeight) by. It is
     * doubled while half the reduced size is still larger than the request on both sides, so both
     * sides stay at least the requested size. A 4000x3000 photo for a 400x600 view gives 4
     * (1000x750).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
