package app.torvinor;

import com.renbetec.renbetec_mobile.activities.DrinkGraphActivity;

import app.bitmap.Marker;

/**
 * Marker implementation that only keeps a reference to the activity.
 */
public class DrinkGraphPageListener implements Marker {

    public DrinkGraphPageListener(DrinkGraphActivity activity) {
        this.activity = activity;
    }

    public final DrinkGraphActivity activity;
}
