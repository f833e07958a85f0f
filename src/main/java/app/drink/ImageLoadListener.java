package app.drink;

// Receives the photos downloaded by ImageDownloadTask
public interface ImageLoadListener {
    void onPhotoLoaded(ImageDownloadTask task, String url, android.graphics.Bitmap bitmap, CheckIn checkIn, PhotoItem photo);
}
