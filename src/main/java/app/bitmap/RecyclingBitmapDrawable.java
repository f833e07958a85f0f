package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that keeps count of how often it is displayed and targeted, and recycles its
 * Bitmap once it is no longer used by either.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable
{
    /**
     * Both counts change only under the instance lock. A false call decrements even at zero, so
     * either count can go below zero.
     */
    public int displayCount;
    public int targetCount;
    /**
     * Set only by setDisplaying(true). Until then recycleIfUnused never recycles, whatever the
     * counts are.
     */
    public boolean hasBeenDisplayed;

    /**
     * Notifies the drawable that it's displayed state has changed. Internally keeps track of all
     * calls and recycles the bitmap once it is neither displayed nor targeted.
     *
     * @param isDisplayed - Whether or not the drawable is being displayed.
     */
    public void setDisplaying(boolean isDisplayed) {
        synchronized (this) {
            displayCount += (isDisplayed) ? 1 : -1;
            if (isDisplayed) {
                hasBeenDisplayed = true;
            }
        }
        // Runs after the lock is released. recycleIfUnused takes the same lock itself.
        recycleIfUnused();
    }

    /**
     * Notifies the drawable that it's intended target has changed. Internally keeps track of all
     * calls and recycles the bitmap once it is neither displayed nor targeted.
     *
     * @param isTargeted - Whether or not the drawable is a target.
     */
    public void setTargeting(boolean isTargeted) {
        synchronized (this) {
            targetCount += (isTargeted) ? 1 : -1;
        }
        recycleIfUnused();
    }

    /**
     * Will recycle a bitmap only if there are no remaining consumers (targeting or displays).
     * Will not recycle a bitmap if it was not been displayed previously.
     */
    public final synchronized void recycleIfUnused() {
        // hasUsableBitmap keeps recycle() from being called on a missing or already recycled
        // Bitmap.
        if (displayCount <= 0 && targetCount <= 0 && hasBeenDisplayed && hasUsableBitmap()) {
            getBitmap().recycle();
        }
    }

    public final synchronized boolean hasUsableBitmap() {
        Bitmap b = getBitmap();
        return ((b != null) && !b.isRecycled());
    }
}
