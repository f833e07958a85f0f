/*
 * Animator listener that, when an animation ends, hands the layout given at construction to the
 * activity's AnimationCallback, so one callback can tell which layout finished.
 */
package app.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.RelativeLayout;

import com.renbetec.renbetec_mobile.main.HomeActivity;

public class LayoutAnimationListener extends AnimatorListenerAdapter {
    public final HomeActivity.AnimationCallback callback;
    public final RelativeLayout layout;

    public LayoutAnimationListener(HomeActivity.AnimationCallback callback, RelativeLayout layout) {
        this.callback = callback;
        this.layout = layout;

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        callback.onLayoutAnimationEnd(layout);
    }
}
