package app.drink;

// Receives the photos downloaded by ImageDownloadTask
public interface ImageLoadListener {
}
