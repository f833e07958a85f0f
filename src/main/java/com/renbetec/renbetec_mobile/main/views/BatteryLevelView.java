/*
 * Draws a battery gauge on top of an ImageView. onDraw picks a background drawable and fills zero
 * to three bars according to the current level. setBatteryLevel stores a new level and asks for a
 * redraw. All bar positions are recomputed from the canvas size on each draw, so the gauge scales
 * with the view.
 */
package com.renbetec.renbetec_mobile.main.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renbetec.renbetec_mobile.R;

public class BatteryLevelView extends ImageView {

    /**
     * Read only in onDraw. Values outside 0..3 reach the default case, which draws no bars and
     * leaves the background unchanged.
     */
    public int batteryLevel = 3; // 0 (empty) to 3 (full)

    public Paint navyPaint;
    public Paint redPaint;

    public BatteryLevelView(Context context) {
        super(context);
        setup(context);
    }

    public BatteryLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    public BatteryLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    /**
     * Both fill paints are built once at construction, so onDraw only reuses them. Navy fills the
     * normal bars, and red fills the single bar shown at level 0.
     */
    private void setup(Context context) {
        navyPaint = new Paint();
        navyPaint.setColor(getResources().getColor(R.color.BACNavy));
        navyPaint.setAntiAlias(true);
        navyPaint.setStyle(Paint.Style.FILL);

        redPaint = new Paint();
        redPaint.setColor(getResources().getColor(R.color.BACRed));
        redPaint.setAntiAlias(true);
        redPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = canvas.getHeight();
        int width = canvas.getWidth();
        // Layout is measured in twenty-seconds of the width. For a 220-pixel canvas, cellSize is
        // 10 and internalSpacing is (220 - 70) / 3 = 50. The bars then span x 20-70, 80-130 and
        // 140-190, with a one-cell gap between them, and run from y 20 down to height - 20.
        int cellSize = width/22;
        int internalSpacing = (width - (cellSize*7))/3;
        int left = cellSize*2;
        int right = left + internalSpacing;
        int top = cellSize*2;
        int bottom = height - (cellSize*4) + top;
        // Each lower level drops the rightmost bar. Level 0 switches to the red background and
        // draws only the first bar, in red.
        switch(batteryLevel) {
            case 3:
                this.setBackground(getResources().getDrawable(R.drawable.icn_battery_level));
                canvas.drawRect(left, top, right, bottom, navyPaint);
                canvas.drawRect(left + internalSpacing + cellSize, top, right + internalSpacing + cellSize, bottom, navyPaint);
                canvas.drawRect(left + (internalSpacing + cellSize)*2, top, right + (internalSpacing + cellSize)*2, bottom, navyPaint);
                break;
            case 2:
                this.setBackground(getResources().getDrawable(R.drawable.icn_battery_level));
                canvas.drawRect(left, top, right, bottom, navyPaint);
                canvas.drawRect(left + internalSpacing + cellSize, top, right + internalSpacing + cellSize, bottom, navyPaint);
                break;
            case 1:
                this.setBackground(getResources().getDrawable(R.drawable.icn_battery_level));
                canvas.drawRect(left, top, right, bottom, navyPaint);
                break;
            case 0:
                this.setBackground(getResources().getDrawable(R.drawable.icn_battery_level_red));
                canvas.drawRect(left, top, right, bottom, redPaint);
                break;
            default:
                break;
        }
    }

    /**
     * invalidate makes the new level appear on the next draw; assigning the public field directly
     * does not.
     */
    public void setBatteryLevel(int level) {
        batteryLevel = level;
        invalidate();
    }
}
