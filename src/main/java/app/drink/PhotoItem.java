package app.drink;

import android.graphics.Bitmap;

/**
 * Pairs a photo title with its decoded bitmap, both stored as given.
 */
public class PhotoItem {
    public PhotoItem(String title, Bitmap image) {
        this.title = title;
        this.image = image;
    }

    public String title;
    public Bitmap image;
}
