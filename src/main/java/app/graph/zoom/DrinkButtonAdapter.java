/*
 * Builds one small square ImageButton for each Reading on the zoomable graph. A verified reading
 * shows a circle colored from the activity's gradient by its bac value, and any other reading
 * shows a fixed unverified drawable. Either image is scaled to 30dp, and the Reading is stored as
 * the button's tag so a click handler can get it back. The Context must be a DrinkGraphActivity,
 * because its gradientBitmap is read on every getView call.
 */
package app.graph.zoom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import app.bitmap.SpinnerUtil;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.activities.DrinkGraphActivity;

public class DrinkButtonAdapter extends EntryAdapter {

    public Context context;

    public DrinkButtonAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A recycled button is reused when the list hands one back; building a new one needs a
        // context, and without one no view is returned.
        ImageButton button = (ImageButton) convertView;
        if (button == null) {
            if (context == null)
                return null;
            button = new ImageButton(this.context);
        }

        // The tag holds the Reading itself, which TagClickListener casts back when the button is
        // clicked.
        button.setTag(entries.get(position));
        button.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        Resources res = viewGroup.getResources();
        // 30dp converted to pixels for this display, e.g. 60px at density 2; both sides use the
        // same value, so the button is square.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, res.getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, res.getDisplayMetrics());

        BitmapDrawable bitmap;
        Bitmap gradientBitmap = ((DrinkGraphActivity)context).gradientBitmap;
        if (entries.get(position).verified) {
            double fraction = entries.get(position).bac;
            bitmap = circleForEntry(gradientBitmap, fraction, viewGroup.getResources().getDisplayMetrics(), width, height);
        } else {
            bitmap = (BitmapDrawable)viewGroup.getResources().
                    getDrawable(R.drawable.bac_unverified_noshadow);
        }
        // The chosen image is scaled without filtering to exactly the button's pixel size.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap.getBitmap(), width, height, false);
        button.setImageBitmap(scaledBitmap);
        button.setBackgroundColor(viewGroup.getResources().getColor(android.R.color.transparent));
        // These fixed-size params replace the WRAP_CONTENT ones set above, so the button matches
        // its image.
        button.setLayoutParams(new FrameLayout.LayoutParams(width, height));

        return button;
    }

    // Draws a filled circle in the gradient color picked for the given fraction
    private BitmapDrawable circleForEntry(Bitmap gradient, double fraction, DisplayMetrics metrics, int width, int height) {
        int color = SpinnerUtil.getPixelAtFraction(gradient, fraction);

        int pxWidth = (int) (width * metrics.density);
        int pxHeight = (int) (height * metrics.density);
        Bitmap b = Bitmap.createBitmap(metrics, pxWidth, pxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        float centerX = pxWidth / 2;
        float centerY = pxHeight / 2;
        // The radius is half the width, so the circle spans the bitmap edge to edge; 60px at
        // density 2 gives a 120px bitmap and radius 60, which getView then scales down to the
        // button size.
        canvas.drawCircle(centerX, centerY, centerX, paint);
        return new BitmapDrawable(b);
    }
}
