/*
 * Fills a horizontal band with a red, orange and green gradient. On each draw it renders the band
 * into a fresh offscreen bitmap and copies that into the lower half of the view.
 */
package app.results.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import com.renbetec.renbetec_mobile.R;

public class GradientBarView extends View
{
    //INSTANCE VARS
    public Paint paint;
    public int viewWidth;
    public int viewHeight;
    public int[] gradientColors;
    public float[] gradientStops;

    //CONSTRUCTOR
    public GradientBarView(Context context)
    {
        super(context);

        this.paint = new Paint();
        this.gradientColors = new int[] { getResources().getColor(R.color.BACRed), getResources().getColor(R.color.BACOrange), getResources().getColor(R.color.BACGreen)};
        // Positions along the gradient; orange sits 74 percent of the way from the first color to
        // the last.
        this.gradientStops = new float[] { 0.00f, 0.74f, 1.00f };
    }
    @Override
    //OVERRIDE: VIEW
    public void onDraw(Canvas canvas) {

        viewWidth = getWidth();
        viewHeight = getHeight();

        //CREATE A GRADIENT AND PAINT IT
        Shader shader = new LinearGradient(viewWidth, 0, 0, 0, gradientColors, gradientStops, Shader.TileMode.CLAMP);
        paint.setShader(shader);

        Bitmap offscreenBitmap = Bitmap .createBitmap(viewWidth, viewHeight / 2, Bitmap.Config.ARGB_8888);
        Canvas offscreenCanvas = new Canvas(offscreenBitmap);
        offscreenCanvas.drawRect(0, viewHeight/3, viewWidth, 0,  paint);
        // For example, a 90-pixel-high view gets a 45-pixel bitmap holding a 30-pixel band, drawn
        // from y 45, so the band covers y 45 to 75.
        canvas.drawBitmap(offscreenBitmap, 0, viewHeight / 2, paint);
    }
}
