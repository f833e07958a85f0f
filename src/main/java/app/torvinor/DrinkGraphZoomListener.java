package app.torvinor;

import com.renbetec.renbetec_mobile.activities.DrinkGraphActivity;

import app.bitmap.GridZoomListener;

/**
 * Keeps the drink graph's axes in step with the zoom and pan of its chart.
 */
public class DrinkGraphZoomListener implements GridZoomListener {

    public DrinkGraphZoomListener(DrinkGraphActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGridChanged(float scale, float dx, float dy) {
        activity.xAxisFragment.updateAxis(scale, dx, dy);
        activity.monthAxisFragment.updateAxis(scale, dx, dy);
        activity.yAxisFragment.updateAxis(scale, dx, dy);
    }

    public final DrinkGraphActivity activity;
}
