package app.drink;

import android.graphics.Bitmap;

/**
 * Pairs a photo's server URL (null until the photo is uploaded) with its decoded bitmap, both
 * stored as given.
 */
public class PhotoItem {
    public PhotoItem(String url, Bitmap image) {
        this.url = url;
        this.image = image;
    }

    public String url;
    public Bitmap image;
}
