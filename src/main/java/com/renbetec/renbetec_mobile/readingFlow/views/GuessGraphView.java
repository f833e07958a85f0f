/*
 * Draws a vertical scale from 0 to 0.2 with gradient-tinted tick labels. On it sit a short bar at
 * the reading, a dashed line at the guess, and a dotted line from the bar down to a point on the
 * bottom axis, revealed left to right by a clip. showGuess and showReading store values, set label
 * text and visibility, and request layout; onLayout then places the labels by hand from those
 * values, and onDraw paints from the same values. setGuessMode sets targetX and an end time; while
 * animating is set, onDraw posts run every 16 ms, and run steps currentX toward targetX.
 */
package com.renbetec.renbetec_mobile.readingFlow.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.drink.AxisLabelFormatter;

import com.renbetec.renbetec_mobile.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * GuessGraphVIew
 *  This view is responsible for drawing a progress bar and two defined value
 */

public class GuessGraphView extends RelativeLayout implements Runnable{

    /**
     * Red-orange-green vertical gradient paint for the reading bar; it spans 0 to height minus 50,
     * so it is rebuilt whenever the height may have changed.
     */
    public Paint fillPaint;
    /**
     * Same gradient, used for the ticks and the progress line; onDraw changes its stroke width and
     * style for the line and sets them back afterwards.
     */
    public Paint scalePaint;

	/**
	 * Clip width that currentX moves toward: the full view width in guess mode, 0 otherwise.
	 */
	public int targetX;

	//"your guess" caption, right side of the graph
	public TextView guessLabel;

	//guess value text
	public TextView valueLabel;
	public TextView readingLabel;
    public ArrayList<TextView> tickLabels;

	/**
	 * A negative value means no guess yet; onDraw draws the dashed guess line only when this is 0
	 * or more.
	 */
	public float guessValue = -1;
	public boolean guessMode;

	/**
	 * Right edge of the clip applied to the progress line; run steps it toward targetX.
	 */
	public int currentX;
	public boolean animating = false;

    /**
     * Time by which run must reach targetX; when null or already past, the next run jumps straight
     * to targetX.
     */
    public Date animationEnd;

    public float readingValue;

	/**
	 * Added to the x positions of valueLabel and readingLabel in onLayout; it is 0 until
	 * showReading sets it to 20.
	 */
	public float labelOffset = 0;

	public GuessGraphView(Context context, AttributeSet attrs){
		super(context,attrs);
		setWillNotDraw(false);
		setClipChildren(false);

		guessLabel = new TextView(context,attrs);
		guessLabel.setTextAppearance(context, R.style.level4Font);
		guessLabel.setTextColor(getResources().getColor(R.color.BACNavy));
		guessLabel.setText(getResources().getString(R.string.result_your_guess));
		guessLabel.setVisibility(View.INVISIBLE);
		addView(guessLabel);

		valueLabel = new TextView(context,attrs);
		valueLabel.setTextAppearance(context, R.style.display5Font);
		valueLabel.setText(AxisLabelFormatter.format(0));
		valueLabel.setTextColor(getResources().getColor(R.color.BACSky));
		valueLabel.setVisibility(View.INVISIBLE);
		addView(valueLabel);

		readingLabel = new TextView(context,attrs);
		readingLabel.setTextAppearance(context,R.style.display1FontOfSize114);
		readingLabel.setText(AxisLabelFormatter.format(0, AxisLabelFormatter.getUnit()));
		readingLabel.setTextColor(getResources().getColor(R.color.BACSky));
		readingLabel.setVisibility(View.INVISIBLE);
		addView(readingLabel);

        // Labels for 0, 0.1 and 0.2, index 0 at the bottom; onDraw uses label 0's right edge as
        // the left side of the scale and bar.
        tickLabels = new ArrayList<TextView>();
        tickLabels.add(new TextView(context));
        tickLabels.get(0).setText("0");
        tickLabels.get(0).setTextAppearance(context, R.style.display5Font);
        tickLabels.get(0).setGravity(Gravity.RIGHT);
        addView(tickLabels.get(0));
        for(int i = 1; i <= 2; i++){
            tickLabels.add(new TextView(context));
            tickLabels.get(i).setText(AxisLabelFormatter.format(0.1f*i));
            tickLabels.get(i).setTextAppearance(context, R.style.display5Font);
            tickLabels.get(i).setGravity(Gravity.RIGHT);
            addView(tickLabels.get(i));
        }

        this.readingValue = 0;
	}

	/**
	 * Shows the formatted reading, hides the guess caption and rebuilds the bar paint;
	 * requestLayout makes onLayout move readingLabel to the new height.
	 */
	public void showReading(float value, boolean animating){
		String reading = AxisLabelFormatter.format(value, AxisLabelFormatter.getUnit());

		// For units other than milligrams, the whole text uses the 114 style squeezed to 85%
		// width, the character at index 1 takes the 75 style and the last character the 66 style,
		// so the text must have at least two characters.
		if(AxisLabelFormatter.getUnit() != AxisLabelFormatter.BacUnit.MILLIGRAMS) {
			SpannableString spanString = new SpannableString(reading);
			spanString.setSpan(new TextAppearanceSpan(getContext(), R.style.display1FontOfSize114), 0, reading.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ScaleXSpan(0.85f), 0, reading.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new TextAppearanceSpan(getContext(), R.style.display1FontOfSize75), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new TextAppearanceSpan(getContext(), R.style.display1FontOfSize66), reading.length() - 1, reading.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			readingLabel.setText(spanString, TextView.BufferType.SPANNABLE);
		}
		else{

			readingLabel.setText(reading);
		}
		readingLabel.setVisibility(View.VISIBLE);

        readingValue = value;

        guessLabel.setVisibility(View.GONE);

		// Shifts the value and reading labels 20 px right at the next layout.
		labelOffset = 20;

        int[] gradColors = {
                getResources().getColor(R.color.BACRed),
                getResources().getColor(R.color.BACOrange),
                getResources().getColor(R.color.BACGreen)
        };
        float[] gradStops = {0, .74f, 1};

        LinearGradient linGrad = new LinearGradient(0f,0f,  0f, getHeight()-50, gradColors, gradStops, Shader.TileMode.CLAMP);


        fillPaint = new Paint();
        fillPaint.setStrokeWidth(5);
        fillPaint.setShader(linGrad);
        fillPaint.setStyle(Paint.Style.FILL);

		// Only turns animation on; timing comes from animationEnd set by setGuessMode, so if that
		// is null or past, the first run jumps currentX to targetX.
		if(animating) {
			this.animating = true;
		}
        
		invalidate();
		requestLayout();
	}

	@Override
	public void onDraw(Canvas canvas){
		//ready the paint brushes by filling them with a gradiant.
        if(fillPaint == null || scalePaint == null){
            createPaints();
        }

		// Tick labels are hidden by alpha on every frame in guess mode; setGuessMode restores the
		// alpha when leaving it.
		if(guessMode){
			hideTicks();
		}
		float tickLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		float lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		float labelMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		
		//draw the tick marks of the vertical scale
        Path tickPath  = new Path();
        // Five ticks evenly spaced over height minus 50, i.e. at 0.2, 0.15, 0.1, 0.05 and 0; with
        // height 450 they sit at y 0, 100, 200, 300, 400.
        for(int i = 0; i < 5; i++){
            float x0 = tickLabels.get(0).getRight()+labelMargin;
            float y0 = ((float)i*(getHeight()-50))/4;
            float x1 = x0+tickLength;
            float y1 = y0+lineWidth;
            tickPath.addRect(x0, y0, x1, y1, Path.Direction.CW);
        }
        canvas.drawPath(tickPath, scalePaint);
	
		Path bottomTickPath = new Path();
		// Bottom ticks every 45 px along the bottom edge, from 40 px right of the scale to the
		// value label (or the guess caption's right edge while it is visible); if the start lies
		// past the end, none are drawn.
		int spacing = 45;
		int bottomTicksStart = Math.round(tickLabels.get(0).getRight()+labelMargin+40);
		int bottomTicksEnd = Math.round(guessLabel.getVisibility() == View.GONE ? valueLabel.getLeft() : guessLabel.getRight());
		for(int i = bottomTicksStart; i <= bottomTicksEnd; i += spacing){
			float x0 = i;
			float y0 = getHeight() - tickLength;
			float x1 = x0+lineWidth;
			float y1 = getHeight();
			bottomTickPath.addRect(x0, y0, x1, y1, Path.Direction.CW);
		}
		canvas.drawPath(bottomTickPath, scalePaint);
		
		//draw the progress bar
		Path barPath = new Path();
		
		float readingY = 0;
        // Pixels per unit of reading; readings of 0.2 or more pin to the top. Example: height 450
        // gives 2000 px per unit, so 0.05 lands at y = 400 - 100 = 300.
        float pixelsPerBac = (getHeight()-50)/0.2f;
        if(readingValue < 0.2f) {
            readingY = getHeight()-50 - readingValue * pixelsPerBac;
        }

        float barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		float barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		float barLeft = tickLabels.get(0).getRight()+labelMargin;
		float barRight = barLeft+barWidth;

		barPath.addRect(barLeft, readingY, barRight, readingY+barHeight, Path.Direction.CW);

		//draw the reading marker with the gradient fill paint
		if(!guessMode && guessLabel.getVisibility() == View.GONE){
			canvas.drawPath(barPath, fillPaint);
		}
		
		//Draw a line to indicated your guess value
		float barMiddleVertical = readingY + barHeight/2;
		float barLeftOffset = barLeft + 40;
		// Dashes and gaps are each one stroke wide; the line runs from the bar's right edge to the
		// value label's left edge at the guess height.
		if(guessValue >= 0){
			float guessY = getHeight()-50 - guessValue * pixelsPerBac;
			Paint guessPaint = new Paint();
			float guessLineStroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

			guessPaint.setStrokeWidth(guessLineStroke);
			guessPaint.setColor(getResources().getColor(R.color.BACSky));
			guessPaint.setStyle(Paint.Style.STROKE);
			float[] intervals = {guessLineStroke,guessLineStroke};
			DashPathEffect linePattern = new DashPathEffect(intervals, 0);
			guessPaint.setPathEffect(linePattern);
			Path dashedLine = new Path();
			dashedLine.moveTo(barRight, guessY);
			dashedLine.lineTo(valueLabel.getLeft(), guessY);
			canvas.drawPath(dashedLine, guessPaint);
		}
		
		// The progress line is drawn only for readings of at least 0.01.
		if(readingValue >= 0.01){
			canvas.save();

			Path rectClip = new Path();
			// Everything right of currentX is clipped away, so as run grows currentX the line
			// appears from left to right.
			rectClip.addRect(0, 0, currentX, getHeight() + 500-50, Path.Direction.CW);
			canvas.clipPath(rectClip);
			
			Path line = new Path();
			Path dots = new Path();			
			
			float progressLineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
			float dotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics())-(progressLineWidth/2.f);
	
			float cappedReading = Math.min(readingValue,0.2f);
			// Maps the capped reading onto the span from barLeftOffset to the value label; with
			// 100 and 600 and a reading of 0.1 this gives 100 + 500 × 0.5 = 350.
			float readingX = barLeftOffset+((valueLabel.getLeft()-barLeftOffset)*cappedReading / 0.2f);
	
			line.moveTo(barLeftOffset, barMiddleVertical);
			line.lineTo(readingX, getHeight()-50); //ends at reading
		
			//the start point is only drawn below the top of the scale
			if(readingValue < 0.2){
				dots.addCircle(barLeftOffset, barMiddleVertical, dotRadius, Path.Direction.CW);
			}
			
			dots.addCircle(readingX, getHeight()-50, dotRadius, Path.Direction.CW);
			
			// Saves the paint state so the ticks drawn on later frames keep their stroke width,
			// style and shader.
			Shader shader = scalePaint.getShader();
			float oldStroke = scalePaint.getStrokeWidth();
			Paint.Style oldStyle = scalePaint.getStyle();
			
			scalePaint.setStrokeWidth(progressLineWidth);
			scalePaint.setStyle(Paint.Style.STROKE);
			
			
			//draw the progress line
			canvas.drawPath(line, scalePaint);
			
			//draw the points that terminate the line
			scalePaint.setStyle(Paint.Style.FILL);
			scalePaint.setColor(getResources().getColor(R.color.BACWhite));
			scalePaint.setShader(null);
			canvas.drawPath(dots, scalePaint);
			scalePaint.setStyle(Paint.Style.STROKE);
			scalePaint.setShader(shader);
			canvas.drawPath(dots, scalePaint);
		
			scalePaint.setStrokeWidth(oldStroke);
			scalePaint.setStyle(oldStyle);
			scalePaint.setShader(shader);
	
	        canvas.restore();
		}
		
		super.onDraw(canvas);
		// Keeps frames coming about every 16 ms while run reports more steps to take.
		if(animating) {
			postDelayed(this, 16);
		}
	}
	
	@Override
	public void run() {

		float goalX;
		animating = false;

        Date now = new Date();
        if(animationEnd == null || !animationEnd.after(now)){
            currentX = targetX;
			invalidate();
            return;
        }

		goalX = targetX;
		long millisTillAnimEnd = animationEnd.getTime() - now.getTime();
		// Example: 320 ms left is 20 frames, so 500 px still to go moves 25 px now.
		float framesTillAnimEnd = millisTillAnimEnd/16f;
		float xPerFrame = (goalX - currentX) / framesTillAnimEnd;
		// The int cast truncates; the exact targetX is reached only when the end time passes and
		// the early branch jumps to it.
		currentX = (int) (currentX+xPerFrame);
		animating = true;
		
		invalidate();
		
	}
    /**
     * Builds both gradient paints for the current height; onSizeChanged calls it on each size
     * change.
     */
    public void createPaints(){
        int[] gradColors = {
                getResources().getColor(R.color.BACRed),
                getResources().getColor(R.color.BACOrange),
                getResources().getColor(R.color.BACGreen)
        };
        float[] gradStops = {0, .74f, 1};
        LinearGradient linGrad = new LinearGradient(0f,0f, 0, getHeight()-50, gradColors, gradStops, Shader.TileMode.CLAMP);
        fillPaint = new Paint();
        fillPaint.setStrokeWidth(5);
        fillPaint.setShader(linGrad);
        fillPaint.setStyle(Paint.Style.FILL);

        LinearGradient scaleGradient = new LinearGradient(0f, 0f, 0, getHeight()-50, gradColors, gradStops, Shader.TileMode.CLAMP);
        scalePaint = new Paint();
        scalePaint.setStrokeWidth(5);
        scalePaint.setShader(scaleGradient);
        scalePaint.setStyle(Paint.Style.FILL);
    }


	/**
	 * Stores the guess and shows the caption and value label; requestLayout lets onLayout place
	 * them at the new guess height.
	 */
	public void showGuess(float guessValue, boolean animating) {
		this.guessValue = guessValue;

		String valueString = AxisLabelFormatter.format(guessValue);
		valueLabel.setText(valueString);
		
		guessLabel.setVisibility(View.VISIBLE);
		valueLabel.setVisibility(View.VISIBLE);

        onGuessChanged();

		invalidate();
		requestLayout();
	}

    /**
     * Empty here; because it is public and non-final, a subclass can override it to react to each
     * showGuess.
     */
    public void onGuessChanged(){

    }

    /**
     * Switching into guess mode opens the clip to the full width; switching out closes it to 0.
     */
    public void setGuessMode(boolean guessMode, boolean animating){
		this.guessMode = guessMode;
		// onDraw hides the tick labels in guess mode; leaving it shows them again.
		if(!guessMode){
			for(int i = 0; i < 3; i++){
				tickLabels.get(i).setAlpha(1);
			}
		}
		
        targetX = guessMode ? getWidth() : 0;

        if(animating) {
			this.animating = true;
            // The animated change takes one second from now.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.SECOND, 1);
            animationEnd = cal.getTime();
            invalidate();
        }
        else{
            // Setting the end to now makes any pending run jump to targetX.
            animationEnd = new Date();
            currentX = targetX;
        }
	}
	
	public void hideTicks(){
		for(int i = 0; i < 3; i++){
			tickLabels.get(i).setAlpha(0);
		}
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		float width = r-l;
		float height = b-t;

        //positions the text for your guess value, right side of graph
        float pixelsPerBac = (getHeight()-50)/0.2f;
        // Same scale as onDraw, so the guess caption is centred on the dashed line.
        float guessY = getHeight()-50 - guessValue * pixelsPerBac;

		float guessX0 = width-guessLabel.getMeasuredWidth();
		float guessY0 = guessY - (guessLabel.getMeasuredHeight()/2.0f);
		guessLabel.setLeft((int) guessX0);
		guessLabel.setTop((int) guessY0);
		guessLabel.setRight(guessLabel.getLeft()+guessLabel.getMeasuredWidth());
		guessLabel.setBottom(guessLabel.getTop()+guessLabel.getMeasuredHeight());
		
		// The value label ends at the caption's left edge while the caption is shown, otherwise at
		// the view's right edge; in both cases it is moved right by labelOffset and shares the
		// caption's baseline.
		float anchorRight = guessLabel.getVisibility() != View.GONE ? guessLabel.getLeft() : width;
		float anchorY = guessLabel.getTop()+guessLabel.getBaseline();
		
		float valueLabelLeft =  anchorRight-valueLabel.getMeasuredWidth()+labelOffset;
		float valueLabelTop = anchorY - valueLabel.getBaseline();
		valueLabel.setLeft((int) valueLabelLeft);
		valueLabel.setTop((int) valueLabelTop);
		valueLabel.setRight(valueLabel.getLeft()+valueLabel.getMeasuredWidth());
		valueLabel.setBottom(valueLabel.getTop()+valueLabel.getMeasuredHeight());

        // Label 0 is centred on y = height - 50, and each next label sits (height - 50) / 2
        // higher. Example: height 450 and label height 40 give tops 380, 180 and -20, centred on
        // 0, 0.1 and 0.2.
        float textTopY = getHeight() - 50 - tickLabels.get(0).getMeasuredHeight()/2.0f;
        float textBottomY = textTopY + tickLabels.get(0).getMeasuredHeight()/2.0f;

        float yMargin = textBottomY/(tickLabels.size()-1);
        Matrix gradientMatrix = new Matrix();
        gradientMatrix.setTranslate(0, textTopY*-1);

        for(TextView label : tickLabels){
            int[] gradColors     = {getResources().getColor(R.color.BACRed),
                                    getResources().getColor(R.color.BACOrange),
                                    getResources().getColor(R.color.BACGreen)};
            float[] gradStops   = {0, 0.74f, 1};
            LinearGradient linGrad = new LinearGradient(0,0, 0, height-50, gradColors, gradStops, Shader.TileMode.CLAMP);
            
            // Every label gets label 2's measured box, so with right gravity the numbers line up
            // on their right edges.
            int boxWidth = this.tickLabels.get(2).getMeasuredWidth();
            int boxHeight = this.tickLabels.get(2).getMeasuredHeight();
            label.measure(
                    View.MeasureSpec.makeMeasureSpec(boxWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(boxHeight, View.MeasureSpec.EXACTLY));

            label.setLeft(0);
            label.setRight(boxWidth);
            label.setTop((int) textTopY);
            label.setBottom((int) (textTopY+label.getMeasuredHeight()));
           
            // Shifting the gradient by minus the label's top makes the text colour match the scale
            // colour at the label's own height.
            linGrad.setLocalMatrix(gradientMatrix);
            label.getPaint().setShader(linGrad);

            textTopY -= yMargin;
            gradientMatrix.setTranslate(0, textTopY*-1);
        }
		
        //positions the text that displays your current breath alcohol percentage, on your left
        float labelMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        float barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        // The reading label starts past the scale and the bar, plus labelOffset, with its baseline
        // on the bar's y.
        float readingLeft = labelMargin*2 + tickLabels.get(0).getRight() + barWidth + labelOffset;

		float readingY = 0;
        if(readingValue < 0.2f) {
            readingY = getHeight()-50 - readingValue * pixelsPerBac;
        }

		readingLabel.setLeft((int) readingLeft);
		readingLabel.setTop((int) (readingY-readingLabel.getBaseline()));
		readingLabel.setRight(readingLabel.getLeft()+readingLabel.getMeasuredWidth());
		readingLabel.setBottom(readingLabel.getTop()+readingLabel.getMeasuredHeight());
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * .8));
	}
	
	@Override
	public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight){
		super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
		targetX = guessMode ? newWidth : 0;
        createPaints();
	}

}
