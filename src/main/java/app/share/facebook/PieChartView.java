/*
 * A view that draws a full circle in backgroundPaint and, over it, a filled wedge in fillPaint
 * whose size depends on pieStartAngle. The setters for the angle and for both colours call
 * invalidate, so the next draw uses the new values. bounds starts as a 200 by 200 square and is
 * replaced by the padded view area whenever the size changes.
 */
package app.share.facebook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PieChartView extends View
{
    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint backgroundPaint;
    public RectF bounds;
    public float pieStartAngle;

    public PieChartView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setARGB(255, 236, 178, 43);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.WHITE);

        bounds = new RectF(0, 0, 200, 200);
    }

    public float getPieStartAngle()
    {
        return pieStartAngle;
    }

    public void setPieStartAngle(float startAngle)
    {
        pieStartAngle = startAngle;
        invalidate();
    }

    public void setPieFillColor(int color)
    {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setPieInnerBorderWidth(float width) {}

    public void setPieBorderWidth(float width) {}

    public void setPieBackgroundColor(int color)
    {
        backgroundPaint.setColor(color);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawArc(bounds, 0, 360, false, backgroundPaint);
        // The wedge starts pieStartAngle degrees clockwise from 12 o'clock (angle 0 is 3 o'clock,
        // so -90 is 12) and sweeps the rest of the turn back to 12. With pieStartAngle 90 it runs
        // 270 degrees from 3 o'clock round to 12, leaving the top-right quarter in the background
        // colour.
        canvas.drawArc(bounds, pieStartAngle - 90, 360 - pieStartAngle, true, fillPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        bounds = new RectF(
                0 + getPaddingLeft(),
                0 + getPaddingTop(),
                w - getPaddingRight(),
                h - getPaddingBottom());
    }
}
