package app.drink;

/**
 * ImageDownloadTask calls onCheckInUpdated after a failed photo download.
 */
public interface CheckInListener {
    public void onCheckInLoaded(CheckIn checkIn);
    public void onCheckInUpdated(CheckIn checkIn);
}
