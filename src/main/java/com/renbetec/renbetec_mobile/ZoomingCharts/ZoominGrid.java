package com.renbetec.renbetec_mobile.ZoomingCharts;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.bitmap.GridZoomListener;
import app.bitmap.ReadingClickListener;
import app.chart.GridGestureListener;
import app.drink.Reading;
import app.graph.zoom.EntryAdapter;
import app.graph.zoom.GraphState;
import app.graph.zoom.GridDrawable;
import app.graph.zoom.MarkerDrawable;
import app.graph.zoom.TagClickListener;
import app.graph.zoom.ZoomTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart container whose background and foreground drawables and touch listeners all share one
 * GraphState, so a change to the model shows in every one of them on the next draw.
 */
public class ZoominGrid extends FrameLayout {

    public GraphState gridModel = new GraphState();

    public float viewWidth;
    public float viewHeight;
    public float contentWidth;
    public float contentHeight;
    public float[] scale;
	
	public GestureDetector gestureDetector;

    /**
     * Passed on to the chart's page by ChartFragment.
     */
    public GridZoomListener zoomListener;
    /**
     * Receives taps on the entry views that setData adds.
     */
    public ReadingClickListener itemClickListener;
    public int binCount;
    public int subBinCount;
    /**
     * Start of the x range (minutes) and of the y range (BAC) given to setData. Entries are
     * placed relative to them.
     */
    public long xStart;
    public double yStart;

    public void refresh() {
        computeUnitScale();
        placeEntries();
        reportZoom();
        invalidate();
    }

    /**
     * Tells zoomListener how the user's zoom (matrix) moves the grid: scaled by its zoom level about
     * the view's top-left corner, then shifted by the pixels that corner moved.
     */
    public void reportZoom() {
        if (zoomListener == null) {
            return;
        }
        float[] unit = {0, 0, 1, 1};
        gridModel.matrix.mapPoints(unit);
        Matrix baseInverse = new Matrix();
        gridModel.baseMatrix.invert(baseInverse);
        Matrix toView = new Matrix(gridModel.matrix);
        toView.postConcat(gridModel.baseMatrix);
        float[] corner = {0, 0};
        baseInverse.mapPoints(corner);
        toView.mapPoints(corner);
        zoomListener.onGridChanged(unit[2] - unit[0], corner[0], corner[1]);
    }

    public void setBinCounts(int bins, int subBins) {
        binCount = bins;
        subBinCount = subBins;
        invalidate();
    }

    /**
     * Shows one view per adapter entry, centred on the entry's time (x, minutes) and BAC (y).
     * The ranges give the content shown: xRange {start, end} in minutes since the epoch and
     * yRange {min, max} in BAC. Views the adapter cannot make (null) are skipped.
     */
    public void setData(EntryAdapter adapter, Long[] xRange, Double[] yRange) {
        xStart = xRange[0];
        yStart = yRange[0];
        contentWidth = xRange[1] - xRange[0];
        contentHeight = (float) (yRange[1] - yRange[0]);
        gridModel.contentWidth = contentWidth;
        gridModel.contentHeight = contentHeight;
        // the grid lines divide each range into binCount bins
        gridModel.binWidth = contentWidth / binCount;
        gridModel.binHeight = contentHeight / binCount;
        updateMatrix();

        for (int i = 0; i < adapter.getCount(); i++) {
            View entryView = adapter.getView(i, null, this);
            if (entryView == null) {
                continue;
            }
            entryView.setOnClickListener(new TagClickListener(this));
            addView(entryView);
        }
        placeEntries();
    }

    /**
     * Moves each entry view (a child tagged with its Reading) to where its point is drawn, through
     * the same matrices as the drawables. Times are taken relative to xStart, since whole epoch
     * minutes are too large for the float matrix.
     */
    public void placeEntries() {
        Matrix toView = new Matrix(gridModel.matrix);
        toView.postConcat(gridModel.baseMatrix);
        float[] point = new float[2];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getTag() instanceof Reading)) {
                continue;
            }
            Reading reading = (Reading) child.getTag();
            point[0] = (reading.date.getTime() - xStart * DateUtils.MINUTE_IN_MILLIS) / (float) DateUtils.MINUTE_IN_MILLIS;
            point[1] = (float) (reading.bac - yStart);
            toView.mapPoints(point);
            child.setTranslationX(point[0] - child.getWidth() / 2f);
            child.setTranslationY(point[1] - child.getHeight() / 2f);
        }
    }

    /**
     * Called by every constructor, so the model, matrix, drawables and listeners exist before the
     * first layout or touch.
     */
    public final void initialize(Context context) {
        gridModel.setPoints(new ArrayList<PointF>());
		scale = new float[2];
        scale[0] = 200;
        // A negative y scale flips the axis so that larger values are drawn higher. With translate
        // (0,0), the point (1,1) maps to (200,-200).
        scale[1] = -200;
        gridModel.translateX = 0;
        gridModel.translateY = 0;
		
        gridModel.baseMatrix.setTranslate(gridModel.translateX, gridModel.translateY);
		
        gridModel.baseMatrix.postScale(scale[0], scale[1]);
		
        setBackgroundDrawable(new GridDrawable(gridModel));
        setForeground(new MarkerDrawable(gridModel));

        // The touch listener sees events before onTouchEvent. If it returns true, the gesture
        // detector never receives that event.
        setOnTouchListener(new ZoomTouchListener(gridModel));
		gestureDetector = new GestureDetector(context, new GridGestureListener(gridModel));		

    }
	
	/**
	 * Rebuilds baseMatrix (content to view) from scratch on each call; the user's zoom in matrix
	 * is kept. It expects contentWidth and contentHeight to be set and nonzero.
	 */
	public void updateMatrix() {
		// The y shift by -contentHeight happens before the flipped scale, so content top lands at
		// the view top. Example: contentHeight 2, view 400 high gives scale -200; y=2 maps to 0 px
		// and y=0 maps to 400 px.
		scale[0] = viewWidth/contentWidth;
		scale[1] = -viewHeight/contentHeight;
		
		
        gridModel.baseMatrix = new Matrix();
        gridModel.baseMatrix.setTranslate(gridModel.translateX, gridModel.translateY);
        
        gridModel.baseMatrix.postTranslate(0, -contentHeight);
        gridModel.baseMatrix.postScale(scale[0], scale[1]);
		
	}
	
	/**
	 * Maps (0,0) and (1,1) through baseMatrix and takes the difference, which gives the screen
	 * size of one content unit on each axis, and keeps it in scale.
	 */
	public void computeUnitScale() {
    	float[] srcPoint = {0, 0};
    	float[] dstPoint = {1, 1};
        
		gridModel.baseMatrix.mapPoints(srcPoint);
		gridModel.baseMatrix.mapPoints(dstPoint);
		
		dstPoint[0] = dstPoint[0] - srcPoint[0];
		dstPoint[1] = dstPoint[1] - srcPoint[1];
		scale[0] = dstPoint[0];
		scale[1] = dstPoint[1];
	}
	
	/**
	 * The base matrix is rebuilt after the children are laid out, on every layout pass.
	 */
	@Override
	public void onLayout (boolean changed, int left, int top, int right, int bottom) {
		
		super.onLayout(changed, left, top, right, bottom);	
		updateMatrix();
		placeEntries();
		
	}
	
    /**
     * Copies the new size into the model for the drawables. The matrix picks it up on the
     * following onLayout.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    	
    	super.onSizeChanged(w, h, oldw, oldh);
			
	    viewWidth = w;
		viewHeight = h;
		gridModel.viewWidth = viewWidth;
		gridModel.viewHeight = viewHeight;
    }   	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Gestures get the first chance at the event. Unconsumed events go to the FrameLayout
		// default.
		if(gestureDetector.onTouchEvent(event)) {
			return true;
		}
		else {
			return super.onTouchEvent(event);
		}
	}
    
    public void setGridPaint(Paint gridPaint) {
        gridModel.linePaint.set(gridPaint);
        invalidate();
    }

    public void setPoints(List<PointF> points) {
        gridModel.setPoints(points);
        invalidate();
    }

    /**
     * markerDrawable must not be null; its intrinsic size is cached in the model.
     */
    public void setMarker(BitmapDrawable markerDrawable) {
        gridModel.marker = markerDrawable;
        gridModel.markerWidth = gridModel.marker.getIntrinsicWidth();
        gridModel.markerHeight = gridModel.marker.getIntrinsicHeight();
        invalidate();
    }

    public ZoominGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public ZoominGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ZoominGrid(Context context) {
        super(context);
        initialize(context);
    }
}
