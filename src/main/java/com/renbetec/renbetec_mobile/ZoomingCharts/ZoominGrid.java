package com.renbetec.renbetec_mobile.ZoomingCharts;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.chart.GridBackgroundDrawable;
import app.chart.GridForegroundDrawable;
import app.chart.GridGestureListener;
import app.chart.GridModel;
import app.chart.GridTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart container whose background and foreground drawables and touch listeners all share one
 * GridModel, so a change to the model shows in every one of them on the next draw.
 */
public class ZoominGrid extends FrameLayout {

    public GridModel gridModel = new GridModel();

    public float viewWidth;
    public float viewHeight;
    public float contentWidth;
    public float contentHeight;
    public float[] scale;
	
	public GestureDetector gestureDetector;

    public void refresh() {
        computeUnitScale();
        invalidate();
    }

    /**
     * Called by every constructor, so the model, matrix, drawables and listeners exist before the
     * first layout or touch.
     */
    public final void initialize(Context context) {
        gridModel.setReadings(new ArrayList<PointF>());
		scale = new float[2];
        scale[0] = 200;
        // A negative y scale flips the axis so that larger values are drawn higher. With translate
        // (0,0), the point (1,1) maps to (200,-200).
        scale[1] = -200;
        gridModel.translateX = 0;
        gridModel.translateY = 0;
		
        gridModel.matrix.setTranslate(gridModel.translateX, gridModel.translateY);
		
        gridModel.matrix.postScale(scale[0], scale[1]);
		
        setBackgroundDrawable(new GridBackgroundDrawable(gridModel));
        setForeground(new GridForegroundDrawable(gridModel));

        // The touch listener sees events before onTouchEvent. If it returns true, the gesture
        // detector never receives that event.
        setOnTouchListener(new GridTouchListener(gridModel));
		gestureDetector = new GestureDetector(context, new GridGestureListener(gridModel));		

    }
	
	/**
	 * Rebuilds the matrix from scratch on each call, so earlier changes to it are not kept. It
	 * expects contentWidth and contentHeight to be set and nonzero.
	 */
	public void updateMatrix() {
		// The y shift by -contentHeight happens before the flipped scale, so content top lands at
		// the view top. Example: contentHeight 2, view 400 high gives scale -200; y=2 maps to 0 px
		// and y=0 maps to 400 px.
		scale[0] = viewWidth/contentWidth;
		scale[1] = -viewHeight/contentHeight;
		
		
        (gridModel.matrix) = new Matrix();
        (gridModel.matrix).setTranslate(gridModel.translateX, gridModel.translateY);
        
        (gridModel.matrix).postTranslate(0, -contentHeight);
        (gridModel.matrix).postScale(scale[0], scale[1]);
		
	}
	
	/**
	 * Maps (0,0) and (1,1) through baseMatrix and takes the difference, which gives the screen
	 * size of one content unit on each axis.
	 */
	public void computeUnitScale() {
    	float[] srcPoint = {0, 0};
    	float[] dstPoint = {1, 1};
        
		gridModel.baseMatrix.mapPoints(srcPoint);
		gridModel.baseMatrix.mapPoints(dstPoint);
		
		dstPoint[0] = dstPoint[0] - srcPoint[0];
		dstPoint[1] = dstPoint[1] - srcPoint[1];
		
	}
	
	/**
	 * The matrix is rebuilt after the children are laid out, on every layout pass.
	 */
	@Override
	public void onLayout (boolean changed, int left, int top, int right, int bottom) {
		
		super.onLayout(changed, left, top, right, bottom);	
		updateMatrix();
		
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
        gridModel.gridPaint.set(gridPaint);
        invalidate();
    }

    public void setReadings(List<PointF> points) {
        gridModel.setReadings(points);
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
