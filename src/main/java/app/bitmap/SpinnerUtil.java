/*
 * Static helpers for views and paints. showSpinner covers a RelativeLayout with a dim overlay that
 * swallows touches and puts a centred SpinnerView above it, giving both views ids looked up by
 * resource name. hideSpinner finds the same ids in a parent and removes whatever it finds.
 * setupDashedPaint sets up a paint for a thin dashed outline, and getPixelAtFraction reads one
 * pixel from a bitmap's left column.
 */
package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.drink.AxisLabelFormatter;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.main.views.SpinnerView;

public class SpinnerUtil
{
    public static void showSpinner(final RelativeLayout parent)
    {
        final Context context = parent.getContext();
        // Both ids are resolved by name at run time, so showSpinner and hideSpinner agree on them
        // without sharing a field.
        final int spinnerBlackId = context.getResources().getIdentifier("spinnerBlack", "id", context.getPackageName());
        final int spinnerId = context.getResources().getIdentifier("spinnerProgress", "id", context.getPackageName());

        final View spinnerView = parent.findViewById(spinnerId);
        final View blackView = parent.findViewById(spinnerBlackId);

        // Either view already being present counts as a spinner already shown, so the call logs
        // and leaves the existing views in place.
        if (spinnerView != null || blackView != null)
        {
            Log.e("ResultLifecycle", "Tried to add spinner twice.");
            return;
        }

        final View overlay = new View(parent.getContext());
        overlay.setId(spinnerBlackId);
        // An alpha of 102 out of 255 gives black at 40% opacity.
        overlay.setBackgroundColor(Color.argb(102, 0, 0, 0));
        parent.addView(overlay);
        ViewGroup.LayoutParams lp = overlay.getLayoutParams();
        // The size is taken from the parent's width and height at this moment, so the overlay does
        // not follow later resizes of the parent.
        lp.width = parent.getWidth();
        lp.height = parent.getHeight();
        overlay.setLayoutParams(lp);

        /* make sure underlying activities don't receive touches while the spinner is shown */
        overlay.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Returning true consumes every touch on the overlay, so views beneath it get
                // none.
                return true;
            }
        });

        final SpinnerView spinner = new SpinnerView(parent.getContext());
        spinner.setId(spinnerId);
        // It is added after the overlay, so it is drawn on top of it.
        parent.addView(spinner);
        // The cast holds because a child added to a RelativeLayout without layout parameters is
        // given RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams spinnerParams = (RelativeLayout.LayoutParams)spinner.getLayoutParams();
        spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        spinnerParams.width = spinnerParams.height = (int)AxisLabelFormatter.dpToPx(96, parent.getContext());
        spinner.setLayoutParams(spinnerParams);
        spinner.startSpinning();
    }

    /**
     * Accepts any ViewGroup and removes each of the two views on its own. A parent holding only
     * one of them is still cleaned up, and a parent with neither is left as it is.
     */
    public static void hideSpinner(final ViewGroup parent)
    {
        final Context context = parent.getContext();
        final int spinnerBlackId = context.getResources().getIdentifier("spinnerBlack", "id", context.getPackageName());
        final int spinnerId = context.getResources().getIdentifier("spinnerProgress", "id", context.getPackageName());
        final View spinnerView = parent.findViewById(spinnerId);
        final View blackView = parent.findViewById(spinnerBlackId);

        if (spinnerView != null) {
            spinnerView.setVisibility(View.GONE);
            parent.removeView(spinnerView);
        }
        if (blackView != null) {
            blackView.setVisibility(View.GONE);
            parent.removeView(blackView);
        }
    }

    public static void setupDashedPaint(final Context context, Paint paint)
    {
        // The stroke width is the density truncated to whole pixels: 1 px at density 1.5 and 2 px
        // at 2.0. Each dash and each gap is 1.5 × density, so 3 px at density 2.
        int borderWidth  = (int)(1 * context.getResources().getDisplayMetrics().density);
        float strokeSize = (float)(1.5 * context.getResources().getDisplayMetrics().density);

        paint.setAntiAlias(true);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(context.getResources().getColor(R.color.BACSky));
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{ strokeSize, strokeSize }, 0));
    }

    public static int getPixelAtFraction(Bitmap bitmap, double fraction)
    {
        int height = bitmap.getHeight();
        // Row is 10000 × fraction, clamped to 1..height-1. With height 500, 0.01 gives row 100,
        // and 0.2 gives 2000, clamped to 499.
        int row = (int)(10000 * fraction);
        if (row <= 0)
        {
            row = 1;
        }
        else if (row >= height)
        {
            row = height - 1;
        }
        // Reads column 0 only. A fraction of 0 or less yields row 1, not row 0.
        return bitmap.getPixel(0, row);
    }

    public static boolean isSdkSupported() {
        return true;
    }
}
