/*
 * Draws a filled bar whose right edge reaches maxPercent of the view width. Each side is pulled in
 * by a margin given as a fraction of the view's width or height.
 */
package app.results.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class MarginBarView extends View
{
    //INSTANCE VARS
    public float maxPercent;
    public float leftMarginPercent;
    public float rightMarginPercent;
    public float topMarginPercent;
    public float bottomMarginPercent;
    public Paint paint;

    //CONSTRUCTOR
    public MarginBarView(Context context, float max, int color)
    {
        super(context);

        this.leftMarginPercent = 0;
        this.rightMarginPercent = 0;
        this.topMarginPercent = 0;
        this.bottomMarginPercent = 0;
        this.paint = new Paint();

        this.paint.setColor(color);
        this.paint.setStrokeWidth(10);

        this.maxPercent = max;
    }

    //OVERRIDE: VIEW CLASS
    public void onDraw(Canvas canvas)
    {
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // For example, width 200 with maxPercent 0.5, left 0.1 and right 0.05 gives a bar from x
        // 20 to 90. The right margin is measured against the full width, not the bar.
        canvas.drawRect(0 + viewWidth * leftMarginPercent, 0 + viewHeight * topMarginPercent, maxPercent * viewWidth - viewWidth * rightMarginPercent, viewHeight - viewHeight * bottomMarginPercent, paint);
    }

    /**
     * Setters only store the fraction; the bar changes at the next redraw.
     */
    public void setTopMarginPercent(float value)
    {
        topMarginPercent = value;
    }
    public void setBottomMarginPercent(float value)
    {
        bottomMarginPercent = value;
    }
    public void setLeftMarginPercent(float value)
    {
        leftMarginPercent = value;
    }
    public void setRightMarginPercent(float value)
    {
        rightMarginPercent = value;
    }
}
