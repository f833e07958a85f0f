package app.drink;

/**
 * Receives the outcome of a request carried by a CheckIn: onCheckInLoaded on success,
 * onCheckInFailed on failure (ImageDownloadTask calls it after a failed photo download).
 */
public interface CheckInListener {
    public void onCheckInLoaded(CheckIn checkIn);
    public void onCheckInFailed(CheckIn checkIn);
}
