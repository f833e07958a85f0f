/*
 * Drives a BluetoothSpinnerView from the Android animation framework: on each frame,
 * applyTransformation passes the interpolated time to the view's setCurrentArcPosition and leaves
 * the Transformation unchanged.
 */
package app.spinner;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.renbetec.renbetec_mobile.main.views.BluetoothSpinnerView;

public class BluetoothSpinnerAnimation extends Animation {

    public BluetoothSpinnerAnimation(BluetoothSpinnerView spinner) {
        this.spinner = spinner;
    }

    @Override
    public void applyTransformation(float interpolatedTime,
                                    Transformation t) {
        spinner.setCurrentArcPosition(interpolatedTime);
    }

    public BluetoothSpinnerView spinner;
}
