/*
 * Draws readings as rings joined to a second value by thin vertical bars, all colored from a
 * top-to-bottom gradient. setGraphData stores the points and invalidates; onDraw then reports the
 * reading count, rebuilds a gradient column of the view's height, maps each index to x and both
 * values to y with valueToPixel, and copies gradient pixels into each bar. ScaleView reaches this
 * view through GraphViewCallback to write headroom, refresh the extremes, set margins and turn on
 * ready.
 */
package app.chart.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import app.drink.AxisLabelFormatter;
import app.results.fragments.PredictionResultsFragment;
import app.chart.model.ChartHolder;
import app.chart.model.ChartListener;
import app.chart.point.GraphPoint;

import com.renbetec.renbetec_mobile.R;

import java.util.ArrayList;

public class GraphView extends View {
	public Context context;

	public int lineX;
	public int fillLeft;
	public int fillTop;
	public int fillBottom;
	/**
	 * outerRadius also sets the slot spacing: the width is split into steps of one outer diameter.
	 */
	public float outerRadius;
	public float innerRadius;

	/**
	 * valueToPixel puts maxY at the top row and minY at the bottom, and minIndex at the right edge
	 * with numberOfReadings at the left.
	 */
	public float maxY;
	public float minY;
	public int minIndex;
	public int numberOfReadings;
	public int barWidth;
	public int headroom;

	public ArrayList<GraphPoint> graphData;
	/**
	 * Rebuilt on each draw; ring and bar colors are read from it by row.
	 */
	public Bitmap gradientBitmap;
	public Paint fillPaint;
	public Paint innerPaint;

	public Paint gradientPaint;
	public int[] gradientColors;
	public float[] gradientStops;

	public boolean countReported = false;
	public boolean ready = false;
	public ChartListener scaleListener = new GraphViewCallback();
	public ChartHolder model;

	// Gives the scale view access to the graph it lays out
	public class GraphViewCallback implements ChartListener {
		public final GraphView graphView = GraphView.this;
	}

	/**
	 * Fits as many readings as circles of outer diameter fit across the width: 400 px wide with
	 * outerRadius 8 gives 25. The owner is told only once, on the first call after ScaleView sets
	 * ready; countReported then stays true.
	 */
	public void updateReadingCount() {
		float canvasWidth = getWidth();
		int num = (int) (canvasWidth / (2 * outerRadius));
		numberOfReadings = num;
		boolean doAction = ready && !countReported;
		if (doAction) {
			countReported = true;
			// model.data must be a PredictionResultsFragment.GraphCallback, or this cast throws.
			PredictionResultsFragment.GraphCallback callback = (PredictionResultsFragment.GraphCallback) model.data;
			callback.owner.onReadingCountReady(num);
		}
	}

	public GraphView(Context context, ChartHolder model) {
		super(context);
		this.context = context;
		this.model = model;

		this.innerRadius = AxisLabelFormatter.dpToPx(1.5f, context);
		this.outerRadius = AxisLabelFormatter.dpToPx(4.f, context);

		// Width of the gradient bitmap, so it must come out at least 1 for Bitmap.createBitmap.
		this.barWidth = (int) AxisLabelFormatter.dpToPx(1, context);

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(this.getResources().getColor(R.color.BACSky));

		innerPaint = new Paint();
		innerPaint.setStyle(Paint.Style.FILL);
		innerPaint.setAntiAlias(true);
		innerPaint.setColor(Color.WHITE);

		gradientPaint = new Paint();

		gradientColors = new int[]{
				this.getResources().getColor(R.color.BACRed),
				this.getResources().getColor(R.color.BACOrange),
				this.getResources().getColor(R.color.BACGreen)};

		gradientStops = new float[]{
				0.0f, 0.74f, 1.0f};

		// headroom is still 0 here, so maxY starts at 2000 until ScaleView writes it.
		this.setValueExtremes();
	}

	/**
	 * Lets ScaleView recompute maxY after it writes headroom.
	 */
	public static void refreshValueExtremes(GraphView view) {
		view.setValueExtremes();
	}

	/**
	 * numberOfReadings set here is replaced in updatePointPositions once the width is known. maxY
	 * grows with headroom: headroom 310 gives 2310.
	 */
	private void setValueExtremes() {
		this.numberOfReadings = 40;
		this.minIndex = 0;
		this.maxY = this.headroom + 2000;
		this.minY = 0;

	}

	/**
	 * maxValue maps to 0 and minValue to range; only results below 0 are clamped. Range 500,
	 * maxValue 2310, minValue 0: value 1155 gives 250 and value 3000 gives 0.
	 */
	public final int valueToPixel(float range, float maxValue, float minValue, double value) {
		return Math.max(0, (int) ((value - maxValue) / (minValue - maxValue) * range));
	}

	/**
	 * Row r of the result holds the gradient color at r / getHeight(), since the shader spans the
	 * full view height.
	 */
	public Bitmap createGradientBitmap() {
		LinearGradient shader = new LinearGradient(
				0, 0,
				0, this.getHeight(),
				this.gradientColors, this.gradientStops,
				Shader.TileMode.CLAMP);

		// Update paint shader
		gradientPaint.setShader(shader);

		// Create target bitmap
		int tmp_height = Math.max(1, this.getHeight());

		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		Bitmap tmp_bitmap = Bitmap.createBitmap(this.barWidth, tmp_height, conf);
		Canvas canvas = new Canvas(tmp_bitmap);

		// Fill the bitmap with the gradient
		canvas.drawRect(0, tmp_height, this.barWidth, 0, gradientPaint);

		return tmp_bitmap;
	}
	
	/**
	 * Index 0 lands at the right edge and higher indices further left: width 400, outerRadius 8
	 * gives 25 slots, index 5 maps to x 320 and index 25 or more to 0. graphData must be non-null;
	 * onDraw calls this only inside its null check.
	 */
	public void updatePointPositions() {
		float canvasWidth = this.getWidth();
		float canvasHeight = this.getHeight();

		this.numberOfReadings = (int) (canvasWidth / (2 * this.outerRadius));

		for (int i = 0; i < this.graphData.size(); i++) {
			GraphPoint p = this.graphData.get(i);
			p.x = this.valueToPixel(canvasWidth, this.numberOfReadings, this.minIndex, i);
			p.upperY = this.valueToPixel(canvasHeight, this.maxY, this.minY, p.upperValue);
			p.lowerY = this.valueToPixel(canvasHeight, this.maxY, this.minY, p.lowerValue);
		}

	}

	@Override
	public void onDraw(Canvas canvas) {
		this.updateReadingCount();

		if (this.graphData != null) {
			this.gradientBitmap = this.createGradientBitmap();
			this.updatePointPositions();
			for (int i = 0; i < this.graphData.size(); i++) {
				GraphPoint p = this.graphData.get(i);

				// Values below minY map past the bottom; clamping to the last row keeps getPixel
				// in range, and valueToPixel already keeps y at 0 or more.
				if (p.lowerY >= this.gradientBitmap.getHeight()) {
					p.lowerY = this.gradientBitmap.getHeight() - 1;
				}

				if (p.upperY >= this.gradientBitmap.getHeight()) {
					p.upperY = this.gradientBitmap.getHeight() - 1;
				}

				fillPaint.setColor(this.gradientBitmap.getPixel(0, p.lowerY));
				canvas.drawCircle(p.x, p.lowerY, this.outerRadius, fillPaint);
				canvas.drawCircle(p.x, p.lowerY, this.innerRadius, innerPaint);

				// connect both with lines, either upwards or downwards
				this.lineX = p.x;
				// True when the ring is at or above upperY on screen: the bar runs from just below
				// the ring down to upperY; otherwise from upperY down to just above the ring.
				if (p.lowerY <= p.upperY) {

					this.fillTop = (int) (p.lowerY + this.outerRadius);
					this.fillLeft = p.x;
					this.fillBottom = p.upperY;

					int fillHeight = this.fillBottom - this.fillTop;

					int[] edgePixels;

					// Skipped when the ring covers the gap: lowerY 100, upperY 105, outerRadius 8
					// gives fillTop 108 and height -3.
					if(fillHeight>0){
						// draw line upwards
						this.lineX -= this.barWidth / 2;
						this.fillLeft += this.barWidth / 2;

						int iter = 0;
						// Rows fillTop to fillBottom inclusive are copied, one more than
						// drawBitmap draws; the clamped y values keep all of them inside the
						// bitmap.
						edgePixels = new int[this.barWidth * (fillHeight + 1)];

						for (int r = this.fillTop; r <= this.fillBottom; r++) {
							for (int c = 0; c < this.barWidth; c++) {
								edgePixels[iter++] = this.gradientBitmap.getPixel(c, r);
							}
						}

						// Stride barWidth and hasAlpha false; each bar row keeps the gradient
						// color of its own height.
						canvas.drawBitmap(
								edgePixels,
								0,
								this.barWidth,
								(float) this.lineX,
								(float) this.fillTop,
								this.barWidth,
								fillHeight,
								false,
								null
						);
					}
				} else {

					this.fillTop = p.upperY;
					this.fillLeft = p.x;
					this.fillBottom = (int) (p.lowerY - this.outerRadius);

					int fillHeight = this.fillBottom - this.fillTop;

					int[] edgePixels;
					
					if(fillHeight>0){
					// draw line downwards
					this.lineX -= this.barWidth / 2;
					this.fillLeft += this.barWidth / 2;

					int iter = 0;
					edgePixels = new int[this.barWidth * (fillHeight + 1)];
					
					for (int r = this.fillTop; r <= this.fillBottom; r++) {
						for (int c = 0; c < this.barWidth; c++) {
							edgePixels[iter++] = this.gradientBitmap.getPixel(c, r);
						}
					}

					canvas.drawBitmap(
							edgePixels,
							0,
							this.barWidth,
							(float) this.lineX,
							(float) this.fillTop,
							this.barWidth,
							fillHeight,
							false,
							null
					);
					}

				}
			}
		}
	}

	/**
	 * Kept by reference; each draw writes x, upperY and lowerY into these points.
	 */
	public void setGraphData(ArrayList<GraphPoint> data) {
		this.graphData = data;
		invalidate();
	}
}
