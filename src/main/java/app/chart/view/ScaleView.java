/*
 * Draws a vertical scale of gradient column, unit-dependent labels and colored tick marks, then
 * lays out the GraphView reached through its listener. Each onDraw measures a reference label,
 * derives step spacing and gradient size from the view height, builds the gradient bitmap and
 * colors each label and tick by sampling it at that height. It then writes the graph's headroom,
 * refreshes its extremes, sets margins that line it up with the scale and sets ready so the graph
 * reports its reading count.
 */
package app.chart.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

import app.drink.AxisLabelFormatter;
import app.chart.model.ChartListener;

import com.renbetec.renbetec_mobile.R;

public class ScaleView extends View {
	/**
	 * Must be a GraphView.GraphViewCallback when not null; null draws the scale but leaves the
	 * graph without margins and never ready.
	 */
	public ChartListener listener;
	public Context context;
	public float labelTextSize;

	public int textHeight;

	public int textWidth;

	public Paint fillPaint;
	public Paint linePaint;
	public Paint whitePaint;
	public int gradientWidth;
	public Bitmap gradientBitmap;

	public Paint textPaint;
	public Paint gradientPaint;
	public Rect textBounds;
	/**
	 * Four major intervals give five major ticks and need six labels; each interval holds four
	 * minor ticks.
	 */
	public int stepCount = 4;
	public int subStepCount = 4;
	public int stepHeight;
	public int canvasHeight;

	public int labelHalfHeight;
	public int canvasWidth;
	public int gradientTop;
	public int gradientBottom;
	public int gradientHeight;

	public ScaleView(Context context, ChartListener listener) {
		super(context);

		this.context = context;

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
		);
		p.weight = 1;

		this.setLayoutParams(p);

		this.listener = listener;

		AxisLabelFormatter.dpToPx(4.f, context);

		AxisLabelFormatter.dpToPx(5.f, context);

		this.labelTextSize = AxisLabelFormatter.dpToPx(18.f, context);

		this.gradientWidth = (int) AxisLabelFormatter.dpToPx(1.f, context);

		this.fillPaint = new Paint();
		this.fillPaint.setStyle(Paint.Style.FILL);
		this.fillPaint.setAntiAlias(true);
		this.fillPaint.setColor(this.getResources().getColor(R.color.BACSky));

		this.whitePaint = new Paint();
		this.whitePaint.setStyle(Paint.Style.FILL);
		this.whitePaint.setAntiAlias(true);
		this.whitePaint.setColor(Color.WHITE);

		this.linePaint = new Paint();
		this.linePaint.setAntiAlias(true);
		this.linePaint.setStrokeWidth(this.gradientWidth);
		this.linePaint.setColor(this.getResources().getColor(R.color.BACSky));

		this.textPaint = new Paint();
		this.textPaint.setColor(Color.rgb(0, 0, 0));
		this.textPaint.setTextSize(this.labelTextSize);
		this.textPaint.setTypeface(Typeface.SANS_SERIF);
		this.textPaint.setAntiAlias(true);
		this.textPaint.setTextAlign(Paint.Align.RIGHT);

		this.gradientPaint = new Paint();
		this.textBounds = new Rect();
	}

	@Override
	public void onDraw(Canvas canvas) {
		this.canvasHeight = canvas.getHeight();
		this.canvasWidth = canvas.getWidth();

		this.textPaint.getTextBounds("0.00", 0, 4, this.textBounds);
		this.textHeight = this.textBounds.height();
		this.textWidth = this.textBounds.width();

		// Two passes: height 600 and textHeight 40 give a first step of 112, gradientTop 20 + 84 =
		// 104, then the space left, 456, split into steps of 114.
		this.stepHeight = (int) ((this.canvasHeight - this.textHeight) / (float) (this.stepCount + 1));
		this.gradientTop = (int) (this.textHeight / 2 + 0.75f * this.stepHeight);
		this.stepHeight = (this.canvasHeight - this.textHeight - this.gradientTop) / this.stepCount;

		int textGap = 2;
		int textLeft = (int) (this.textWidth + AxisLabelFormatter.dpToPx(textGap, this.context));
		int barLeft = (int) (textLeft + AxisLabelFormatter.dpToPx(6, this.context));
		// Tick lengths are half of this for major ticks and a fifth for minor ones, with integer
		// division.
		int labelHeight = (int) AxisLabelFormatter.dpToPx(25, this.context);

		int[] gradientColors = new int[]{
				this.getResources().getColor(R.color.BACRed),
				this.getResources().getColor(R.color.BACOrange),
				this.getResources().getColor(R.color.BACGreen)};

		float[] gradientStops = new float[]{
				0.0f, 0.74f, 1.0f};

		// draw the scale gradient
		this.gradientBottom = this.gradientTop + this.textHeight / 2;
		this.labelHalfHeight = this.textHeight / 2;
		// With those numbers gradientBottom is 124 and the height 600 - 124 - 20 = 456, equal to
		// four steps of 114; it must be positive for createBitmap.
		this.gradientHeight = this.getHeight() - this.gradientBottom - this.labelHalfHeight;

		LinearGradient shader = new LinearGradient(
				0, 0,
				0, this.gradientHeight,
				gradientColors, gradientStops,
				Shader.TileMode.CLAMP);

		// Update paint shader
		this.gradientPaint.setShader(shader);

		// Create target bitmap
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		Bitmap tmp_bitmap = Bitmap.createBitmap(this.gradientWidth, this.gradientHeight, conf);
		Canvas tmp_canvas = new Canvas(tmp_bitmap);

		// Fill the bitmap with the gradient
		tmp_canvas.drawRect(0, this.gradientHeight, this.gradientWidth, 0, this.gradientPaint);

		this.gradientBitmap = tmp_bitmap;

		// Bitmap row 0 sits at gradientTop, so colorAt is given y - gradientTop.
		canvas.drawBitmap(this.gradientBitmap, barLeft, this.gradientTop, this.gradientPaint);
		int lineStart = (int) (barLeft + AxisLabelFormatter.dpToPx(4, this.context));
		int scaleRight = this.canvasWidth - lineStart - (int) AxisLabelFormatter.dpToPx(textGap, this.context);

		int l_topMargin;
		int l_rightMargin;
		int l_bottomMargin;
		int l_leftMargin = labelHeight + lineStart;

		// getUnit must match one of the four branches, with both permille units sharing an array;
		// otherwise labels stays empty and labels[0] throws.
		String[] labels = new String[0];

		AxisLabelFormatter.BacUnit unit = AxisLabelFormatter.getUnit();

		if (unit == AxisLabelFormatter.BacUnit.BAC) {
			labels = this.getResources().getStringArray(R.array.prediction_results_scale_labels_percent);
		} else if (unit == AxisLabelFormatter.BacUnit.PERMILLE || unit == AxisLabelFormatter.BacUnit.PERMILLE_BY_MASS) {
			labels = this.getResources().getStringArray(R.array.prediction_results_scale_labels_permille);
		} else if (unit == AxisLabelFormatter.BacUnit.MILLIGRAMS) {
			labels = this.getResources().getStringArray(R.array.prediction_results_scale_labels_milligrams);
		} else if (unit == AxisLabelFormatter.BacUnit.MILLIGRAMS_PER_LITER) {
			labels = this.getResources().getStringArray(R.array.prediction_results_scale_labels_milligrams_per_liter);
		}

		int y = this.gradientTop;

		String label;
		int label_height;
		// define the text paint
		int rgb = this.colorAt(this.gradientBitmap, 0);
		this.textPaint.setColor(rgb);
		{
			// labels[0] sits above the scale, its baseline half its height plus textHeight above
			// gradientTop; the x shift puts its left edge at textLeft - textWidth whatever its
			// width.
			int i = 0;
			label = labels[i];
			// draw starting label
			this.textPaint.getTextBounds(label, 0, label.length(), this.textBounds);

			label_height = this.textBounds.height();
			int label_width = this.textBounds.width();

			// draw the label
			canvas.drawText(
					label,
					textLeft + label_width - this.textWidth,
					y - label_height / 2 - textHeight,
					this.textPaint
			);
		}

		// Tick i uses labels[i + 1]; with the example, ticks fall at 104, 218, 332, 446 and 560,
		// and the last samples row 456, which colorAt clamps to 455.
		for (int i = 0; i <= this.stepCount; i++) {
			y = this.stepHeight * i + this.gradientTop;

			// define the text paint
			rgb = this.colorAt(this.gradientBitmap, y - this.gradientTop);
			this.textPaint.setColor(rgb);
			this.linePaint.setColor(rgb);

			label = labels[i + 1];
			// draw the label
			this.textPaint.getTextBounds(label, 0, label.length(), this.textBounds);

			label_height = this.textBounds.height();

			// A baseline half the label height below the tick centers the label on it.
			canvas.drawText(
					label,
					textLeft,
					y + label_height / 2,
					this.textPaint
			);

			// draw the tick line
			float offset = lineStart;
			canvas.drawLine(
					offset,
					y,
					offset + labelHeight / 2,
					y,
					this.linePaint
			);

			int subStepHeight;
			// Minor ticks fill only the gaps between major ticks; none follow the last.
			if (i < this.stepCount) {
				for (int subStep = 1; subStep <= this.subStepCount; subStep++) {
					// Division comes before multiplying: stepHeight 114 gives 22, so minor ticks
					// sit 22, 44, 66 and 88 below the major one.
					subStepHeight = this.stepHeight / (this.subStepCount + 1) * subStep + y;

					rgb = this.colorAt(this.gradientBitmap, subStepHeight - this.gradientTop);
					this.linePaint.setColor(rgb);

					canvas.drawLine(
							offset,
							subStepHeight,
							offset + labelHeight / 5,
							subStepHeight,
							this.linePaint
					);
				}
			}
		}

		// label_height here is the last label drawn in the loop, not the top label.
		l_topMargin = this.gradientTop - label_height - this.textHeight;

		l_rightMargin = this.canvasWidth - scaleRight;
		l_bottomMargin = this.textHeight;

		// Labels 40 high, textHeight 40 and gradientHeight 456 give 80 / 516, about 0.155; headroom
		// becomes 310 and the graph's maxY 2310.
		float limit_ratio = (label_height + this.textHeight) / (float) (label_height / 2 + this.gradientHeight + this.textHeight);

		if (this.listener != null) {
			((GraphView.GraphViewCallback) this.listener).graphView.headroom = (int) (limit_ratio * 2000);

			// Must follow the headroom write so maxY includes it; it also resets numberOfReadings
			// to 40 and minIndex to 0.
			GraphView.refreshValueExtremes(((GraphView.GraphViewCallback) this.listener).graphView);

			GraphView.GraphViewCallback callback = (GraphView.GraphViewCallback) this.listener;
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) callback.graphView.getLayoutParams();
			// The graph's params must be LinearLayout.LayoutParams or null, or the cast throws.
			if (p == null) {
				p = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT
				);
			}
			p.setMargins(
					l_leftMargin, l_topMargin, l_rightMargin, l_bottomMargin
			);
			callback.graphView.setLayoutParams(p);

			// Lets the graph send its one reading count report on its next updateReadingCount.
			callback.graphView.ready = true;
		}
	}

	/**
	 * Reads column 0 with the row clamped to the bitmap: height 456 turns y 456 into row 455 and y
	 * -5 into row 0.
	 */
	public int colorAt(Bitmap bitmap, int y) {
		if (y >= bitmap.getHeight()) {
			return bitmap.getPixel(0, bitmap.getHeight() - 1);
		}

		if (y < 0) {
			return bitmap.getPixel(0, 0);
		}

		return bitmap.getPixel(0, y);
	}

}
