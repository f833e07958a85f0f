/*
 * Downloads one image URL as an ImageRequest and reports it to a ReadingApi listener, together
 * with the CheckIn and PhotoItem it belongs to. runInBackground fetches and decodes the first URL
 * and returns null on any error. onResult then either passes the bitmap to onPhotoLoaded or
 * decrements the pending download count and reports the check-in as failed.
 */
package app.drink;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

import app.bitmap.ImageRequest;

public class ImageDownloadTask extends ImageRequest {

    public ImageLoadListener listener;
    public CheckIn checkIn;

    public String url;
    public PhotoItem photo;

    public ImageDownloadTask(ImageLoadListener listener, CheckIn checkIn, PhotoItem photo) {
        super();
        this.listener = listener;
        this.checkIn = checkIn;
        this.photo = photo;
    }

    @Override
    public Object runInBackground(Object[] urls) {
        // Only the first URL is fetched.
        this.url = (String) urls[0];

        Bitmap result = null;
        try {
            try (InputStream in = (new URL(this.url)).openStream()) {
                // decodeStream returns null for data it cannot decode as an image, which onResult
                // handles the same way as a network failure.
                result = BitmapFactory.decodeStream(in);
            }
        }
        catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onResult(Object loaded) {
        Bitmap result = (Bitmap) loaded;
        // The listener must be the ReadingApi; a failed download still decrements its pending
        // count.
        if (result == null) {
            ((ReadingApi) listener).pendingDownloads--;
            checkIn.listener.onCheckInFailed(checkIn);
            return;
        }

        ((ReadingApi) listener).onPhotoLoaded(this, url, result, checkIn, photo);
    }

}
