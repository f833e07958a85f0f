/*
 * Drives the screen shown while a user blows into a connected device: a device picture, fading
 * texts, a pie timer that fills toward a full circle, and a row of lights sized to the blow.
 * initViews binds child views through a recursive id search. It runs from the constructor only in
 * edit mode, and otherwise lazily from playIntro or the pie colour setters. Methods that touch
 * blowProgress or pieView without that check need initViews to have run first, and playIntro needs
 * setConnectedDeviceName beforehand. updateProgress and resetProgress share angleAnimator, and
 * each cancels the running one.
 */
package com.renbetec.renbetec_mobile.readingFlow.views;

import app.ble.device.DeviceType;
import app.drink.ConnectionState;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.renbetec_mobile.R;

/**
 * View for "blow" workflow.
 */
public class BlowWorkflowView extends RelativeLayout
{
	public static final String TAG = BlowWorkflowView.class.getSimpleName();
	public BlowProgressView blowProgress;
	/**
	 * Holds the pie timer's current animation so that updateProgress and resetProgress can cancel
	 * it before starting a new one or resetting.
	 */
	public ValueAnimator angleAnimator;
	public SpeechBubbleTimer pieView;
	/**
	 * Set by showBlowProgress so that it runs only once; cleared only by initViews.
	 */
	public boolean started;
	/**
	 * Must be non-null before playIntro, which otherwise throws.
	 */
	public String connectedDeviceName;

	public ImageView renveriaImage;
	public TextView breatheDeepText;
	public LinearLayout clockContainer;

	public TextView warmingUpText;

	public BlowWorkflowView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// While an inflated layout's constructor runs, its children are not yet added, so outside
		// edit mode binding waits for the lazy checks in later methods.
		if (this.isInEditMode()) {
			this.initViews();
		}
	}

	// Updates device image based on connected device type.
	public final void updateDeviceImage()
	{
		// The device type comes from the shared ConnectionState singleton, not from
		// connectedDeviceName.
		DeviceType connectedDeviceType = ConnectionState.getInstance().bluetoothService.deviceType;
		if (connectedDeviceType == DeviceType.RenbeTecDeviceType_VIO)
		{
			renveriaImage.setImageDrawable(getResources().getDrawable(R.drawable.home_vio_04));
		}
		else if (connectedDeviceType == DeviceType.RenbeTecDeviceType_C6)
		{
			// C6 and C8 images are shifted up by fixed pixel offsets; the other branches leave the
			// translation as it was.
			renveriaImage.setTranslationY(-155);
			renveriaImage.setImageDrawable(getResources().getDrawable(R.drawable.home_c6_04));
		}
		else if (connectedDeviceType == DeviceType.RenbeTecDeviceType_C8)
		{
			renveriaImage.setTranslationY(-400);
			renveriaImage.setImageDrawable(getResources().getDrawable(R.drawable.home_c8_01));
		}
		else
		{
			renveriaImage.setImageDrawable(getResources().getDrawable(R.drawable.home_mob_05));
		}
	}

	// Recursively searches nested view groups for the child view with the given id.
	public final View findChildView(final ViewGroup parentView, int resId)
	{
		View view = null;
		// Depth-first in child order: each child is checked and then searched into before the next
		// sibling, so a match nested under child 0 wins over child 1 with the same id; returns
		// null when nothing matches.
		for (int i = 0; i < parentView.getChildCount(); i++)
		{
			View childView = parentView.getChildAt(i);
			if (childView.getId() == resId)
			{
				view = childView;
				break;
			}
			try
			{
				// Casting a child that is not a group throws ClassCastException, which the catch
				// below treats as a leaf.
				view = findChildView((ViewGroup) childView, resId);
				if (view != null) {
					break;
				}
			}
			catch (ClassCastException e)
			{
				// Not a view group; nothing to search.
			}
		}
		return view;
	}

	public final void initViews()
	{
		// Lets this layout's onDraw run, which a ViewGroup skips by default.
		this.setWillNotDraw(false);

		// blowProgress is found by a direct lookup while the rest use the recursive search; the
		// light row and both texts start fully transparent.
		blowProgress = (BlowProgressView)this.findViewById(R.id.blow_workflow_blow_progress_view_id);
		blowProgress.setAlpha(0);

		renveriaImage = (ImageView)findChildView(this, R.id.blow_workflow_renveria_image_view);
		updateDeviceImage();

		breatheDeepText = (TextView)findChildView(this, R.id.blow_workflow_breathe_deep_id);
		breatheDeepText.setAlpha(0);

		warmingUpText = (TextView)findChildView(this, R.id.blow_workflow_warming_up_id);
		warmingUpText.setAlpha(0);

		clockContainer = (LinearLayout)findChildView(this, R.id.blow_workflow_clock_container_view);

		pieView = (SpeechBubbleTimer)findChildView(this, R.id.blow_workflow_pie_view);
		// Empties the pie, and clearing started lets showBlowProgress run again.
		pieView.setTimerAngle(0f);
		this.started = false;
	}


	/**
	 * Animates the timer pie from its current angle to a full circle.
	 *
	 * @param seconds seconds left until the timer is full
	 */
	public void updateProgress(final float seconds)
	{
		if (this.angleAnimator != null)
			this.angleAnimator.cancel();

		// Starts from the current angle rather than 0, so repeated calls continue the fill: at 90°
		// with seconds = 3 the pie runs from 90 to 360 over 3000 ms at a constant rate.
		this.angleAnimator = ValueAnimator.ofFloat(this.pieView.getTimerAngle(), 360f);

		this.angleAnimator.setDuration((long)(seconds * 1000));
		this.angleAnimator.setInterpolator(new LinearInterpolator());
		this.angleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float timerAngle = (float)animation.getAnimatedValue();
				BlowWorkflowView.this.pieView.setTimerAngle(timerAngle);
			}
		});
		this.angleAnimator.start();
	}


	public void playIntro()
	{
		// Binds the views on first use.
		if (this.renveriaImage == null)
		{
			initViews();
		}

		if (this.connectedDeviceName == null)
		{
			throw new NullPointerException("Connected device is null.");
		}

		Drawable image;
		// Uses the same device-to-image mapping as updateDeviceImage but without its vertical
		// offsets.
		switch(ConnectionState.getInstance().bluetoothService.deviceType)
		{
			case RenbeTecDeviceType_VIO:
				image = getResources().getDrawable(R.drawable.home_vio_04);
				break;
			case RenbeTecDeviceType_C6:
				image = getResources().getDrawable(R.drawable.home_c6_04);
				break;
			case RenbeTecDeviceType_C8:
				image = getResources().getDrawable(R.drawable.home_c8_01);
				break;
			default:
				image = getResources().getDrawable(R.drawable.home_mob_05);
		}

		this.renveriaImage.setImageDrawable(image);
		// Fades the warming-up text in over 500 ms after a 500 ms delay.
		this.warmingUpText.animate().setDuration(500).setStartDelay(500).alpha(1);


		// The pie starts invisible and shrunk; animateBubbleScale sets alpha back to 1 on its
		// updates, after the same 500 ms delay as the text.
		this.pieView.setAlpha(0);
		this.pieView.setScaleX(0.1f);
		this.pieView.setScaleY(0.1f);
		this.animateBubbleScale(1, 500, 500);
	}

	public void showBlowProgress()
	{
		// This guard keeps a second call from restarting the pop-in.
		if (this.started)
			return;

		this.started = true;

		blowProgress.resetLights();

		this.pieView.setAlpha(0);
		this.breatheDeepText.setAlpha(0);

		// Starts the light row at the clock container's height, e.g. 60 / 120 gives 0.5; a
		// blowProgress height of zero makes this division produce Infinity or NaN.
		final float startScale = (float) clockContainer.getHeight() / blowProgress.getHeight();

		final ValueAnimator scalingAnimator = ValueAnimator.ofFloat(startScale, 1);

		// Keyframes overshoot and then settle, e.g. 0.5 → 1.2 → 0.8 → 1.05 → 1.0 within 500 ms;
		// alpha is set to 1 on the first frame.
		scalingAnimator.setFloatValues(startScale, 1.2f, 0.8f, 1.05f, 1.0f);

		scalingAnimator.setDuration(500);
		scalingAnimator.setStartDelay(0);
		scalingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float scale = (Float) animation.getAnimatedValue();
				blowProgress.setScaleX(scale);
				blowProgress.setScaleY(scale);
				blowProgress.setAlpha(1);
			}
		});
		scalingAnimator.start();
	}

	public void animateBubbleScale(final float s, final long duration, final long startDelay)
	{
		final ValueAnimator scalingAnimator = ValueAnimator.ofFloat(1, 1);

		// Keyframes always start at 1 whatever s is, then bounce around s: for s = 1 the scale
		// runs 1 → 1.1 → 0.8 → 1.05 → 1.0 over duration ms after startDelay.
		scalingAnimator.setFloatValues(1, 1.1f * s, 0.8f * s, 1.05f * s, 1.0f * s);

		scalingAnimator.setDuration(duration);
		scalingAnimator.setStartDelay(startDelay);
		scalingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float scale = (Float) animation.getAnimatedValue();
				pieView.setScaleX(scale);
				pieView.setScaleY(scale);
				pieView.setAlpha(1);
			}
		});
		scalingAnimator.start();

	}

	/**
	 * Resets timer circle UI element.
	 */
	public void resetProgress()
	{
		this.blowProgress.clear();
		// A running angleAnimator would keep writing the angle afterwards, so it is cancelled.
		if (this.angleAnimator != null)
			this.angleAnimator.cancel();
		// Empties the pie; unlike initViews, this leaves started set, so showBlowProgress stays
		// one-shot.
		this.pieView.setTimerAngle(0f);
	}

	public void onPause()
	{
	}

	public TextView getBreatheDeepTextView()
	{
		return breatheDeepText;
	}

	public TextView getWarmingUpTextView()
	{
		return warmingUpText;
	}

	/**
	 * Passes a new name of connected device to the view.
	 *
	 * @param deviceName Name of the connected device.
	 */
	public void setConnectedDeviceName(String deviceName)
	{
		this.connectedDeviceName = deviceName;

		// Before initViews has run, the image is set later by initViews or playIntro instead.
		if (this.renveriaImage != null)
		{
			updateDeviceImage();
		}
	}

	public void setPieBackgroundColor(int color)
	{
		// These setters bind views lazily, so colours can be set before playIntro.
		if (this.pieView == null)
			this.initViews();

		this.pieView.setTimerBackgroundColor(color);
	}

	public void setPieFillColor(int color)
	{
		if (this.pieView == null)
			initViews();

		this.pieView.setTimerFillColor(color);
	}

	public void setSpeechBubbleColor(int color)
	{
		if (this.pieView == null)
			initViews();

		this.pieView.setSpeechBubbleColor(color);
	}

	public void setValue(float value)
	{
		// value is the blow fraction; BlowProgressView rounds value × light count to choose how
		// many lights show, e.g. 0.5 with 6 lights gives 3.
		blowProgress.setBlowLights(value);
	}
}
