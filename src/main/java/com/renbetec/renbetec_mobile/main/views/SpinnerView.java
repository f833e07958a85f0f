/*
 * Draws a single spinning arc in a colour read from the spinnerColor XML attribute. The arc starts
 * at the top of a circle, and its sweep follows currentArcPosition. startSpinning creates a
 * SpinnerAnimation that runs while the view is visible. setCurrentArcPosition stores each
 * position, flips the subtracting direction at zero and redraws, and draw turns the position into
 * a sweep angle. There is no background ring, only the one stroke.
 */
package com.renbetec.renbetec_mobile.main.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;

import app.spinner.SpinnerAnimation;
import app.drink.AxisLabelFormatter;

import com.renbetec.renbetec_mobile.R;

public class SpinnerView extends View {

    public static final String TAG = SpinnerView.class.getSimpleName();

    /**
     * Fraction of a full turn used in draw; starts at 1.
     */
    public float currentArcPosition = 1;
    /**
     * When true, adds a -360 degree offset to the sweep. It is flipped whenever the position is
     * set to exactly 0.
     */
    public boolean subtracting = false;
    public SpinnerAnimation spinAnimation;

    // Paint
    public Paint paint;
    // Track Color
    public int color;
    public Context context;
    public RectF arcBounds;
    /**
     * Stays null for views built from code with no attributes, and those fall back to white.
     */
    public String colorString;

    public SpinnerView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public SpinnerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The spinnerColor attribute is read as a colour string. The TypedArray is
        // recycled in finally, even if the read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(
            attrs,
            R.styleable.SpinnerView,
            0,
            0
        );

        try {
            colorString = a.getString(R.styleable.SpinnerView_spinnerColor);
        } finally {
            a.recycle();
        }

        // context and colorString must both be set before initPaints runs, because it reads both.
        this.context = context;
        initPaints();
    }

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
            attrs,
            R.styleable.SpinnerView,
            0,
            0
        );

        try {
            colorString = a.getString(R.styleable.SpinnerView_spinnerColor);
        } finally {
            a.recycle();
        }

        this.context = context;
        initPaints();
    }

    /**
     * Cancels any animation created by startSpinning and detaches it from the view.
     */
    public void stopAnimation() {
        if (spinAnimation != null) {
            spinAnimation.cancel();
        }
        this.setAnimation(null);
        this.clearAnimation();
    }

    /**
     * Color.parseColor throws on a string it cannot parse. The catch logs the error and uses
     * white, which is also used when the attribute is missing.
     */
    public void initPaints() {
        if(colorString != null) {
            try {
                color = Color.parseColor(colorString);
            } catch(Exception e) {
                e.printStackTrace();
                color = context.getResources().getColor(R.color.BACWhite);
            }
        } else {
            color = context.getResources().getColor(R.color.BACWhite);
        }

        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(AxisLabelFormatter.dpToPx(3.0F, context));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        arcBounds = new RectF();
    }

    /**
     * Resets subtracting so every start sweeps the same way first. One 1000 ms cycle repeats until
     * stopAnimation.
     */
    public void startSpinning() {
        if (getAnimation() != null) {
            this.clearAnimation();
        }
        setSubtracting(true);
        spinAnimation = new SpinnerAnimation(this);
        spinAnimation.setDuration(1000);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        this.startAnimation(spinAnimation);
    }

    @Override
    public void draw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // The radius is a third of the width. A 90-pixel canvas gives radius 30 and bounds x 15-75
        // around the centre, which leaves room for the 3 dp stroke.
        int radius = (canvas.getWidth() / 3);

        arcBounds.set((width / 2) - radius, (height / 2) - radius,
                (width / 2) + radius, (height / 2) + radius);

        // Example: position 0.5 sweeps 180 degrees when not subtracting, and 0.5 * 360 - 360 =
        // -180 when subtracting.
        float startingAngle = ((subtracting) ? (-360) : 0);
        float sweepAngle;
        sweepAngle = (currentArcPosition * 360) + startingAngle;
        canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);
    }

    public float getCurrentArcPosition() {
        return currentArcPosition;
    }

    /**
     * Starts the animation when the view becomes visible and stops it for any other visibility, so
     * a hidden spinner does not keep animating.
     */
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == View.VISIBLE) {
            startSpinning();
        } else {
            stopAnimation();
        }
    }

    /**
     * Only an exact 0 flips the direction; other positions just update the value and redraw.
     */
    public void setCurrentArcPosition(float currentArcPosition) {
        if (currentArcPosition == 0) {
            subtracting = !subtracting;
        }

        this.currentArcPosition = currentArcPosition;
        invalidate();
    }

    public void setSubtracting(boolean subtracting) {
        this.subtracting = subtracting;
    }
}
