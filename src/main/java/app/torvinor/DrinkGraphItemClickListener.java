/*
 * Forwards a tap on a reading in the drink graph to the graph activity's openReading, passing
 * along the reading that was tapped.
 */
package app.torvinor;

import android.view.View;

import com.renbetec.renbetec_mobile.activities.DrinkGraphActivity;

import app.bitmap.ReadingClickListener;
import app.drink.Reading;

public class DrinkGraphItemClickListener implements ReadingClickListener {

    public DrinkGraphItemClickListener(DrinkGraphActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, Reading r) {
        // r must not be null.
        this.activity.openReading(r);
    }

    public final DrinkGraphActivity activity;
}
