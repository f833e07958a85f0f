/*
 * Animates a SpinnerView: on each animation frame, the interpolated time goes straight to
 * setCurrentArcPosition, and the Transformation is left untouched.
 */
package app.spinner;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.renbetec.renbetec_mobile.main.views.SpinnerView;

public class SpinnerAnimation extends Animation {

    public SpinnerView spinner;

    public SpinnerAnimation(SpinnerView spinner) {
        this.spinner = spinner;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        spinner.setCurrentArcPosition(interpolatedTime);
    }

}
