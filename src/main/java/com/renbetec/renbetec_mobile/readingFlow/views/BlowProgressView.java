package com.renbetec.renbetec_mobile.readingFlow.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Helper class for display of the lights that guide user through the blowing process
 */
public class BlowProgressView extends RelativeLayout
{
	public BlowProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void clear() {
	}

	/**
	 * Hides all blow lights except the first one.
	 */
	public void resetLights()
	{
		for (int i = 0; i < this.getChildCount(); i++)
		{
			final ImageView image = (ImageView) this.getChildAt(i);
			image.setVisibility(View.INVISIBLE);
		}

		// The layout needs at least one child, and every child must be an ImageView; the first
		// light always stays visible.
		final ImageView image0 = (ImageView) this.getChildAt(0);
		image0.setVisibility(View.VISIBLE);

		this.setVisibility(VISIBLE);
		this.setAlpha(1.0f);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		// Fills black before the children draw over it.
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		super.onDraw(canvas);
	}

	/**
	 * Show blow lights.
	 *
	 * @param streamValue fraction of the lights to show (of the current blow)
	 */
	public void setBlowLights(float streamValue)
	{
		// Rounds to the nearest light, and the "i > lightsLit" test shows one more. With 10 lights
		// and 0.5, lightsLit = (int)5.5 = 5, so children 0 to 5 are shown.
		int lightsLit = (int)(streamValue * this.getChildCount() + 0.5f);

		for (int i = 0 ; i < this.getChildCount(); i++)
		{
			final View image = this.getChildAt(i);
			image.setVisibility(i > lightsLit ? View.INVISIBLE : View.VISIBLE );
		}
	}
}
