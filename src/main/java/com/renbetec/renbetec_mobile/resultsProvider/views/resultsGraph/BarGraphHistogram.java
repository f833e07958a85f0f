/*
 * Builds a horizontal-bar histogram whose bars, axis labels and legends all come from a
 * BarGraphAdapter. populate asks the adapter to prepare its data, then adds one bar and its labels
 * per adapter index, colouring each from a cached 1x10 gradient bitmap. animateBars rebuilds
 * everything when the number of bars differs from the adapter's count, then animates each bar's
 * scaleX to its value's fraction of the adapter range. setAdapter must be called before refresh;
 * without an adapter, populate and animateBars return at once. A separate time series can be drawn
 * as a curve over the graph in the foreground layout.
 */
package com.renbetec.renbetec_mobile.resultsProvider.views.resultsGraph;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.drink.AxisLabelFormatter;
import app.bitmap.SpinnerUtil;
import app.results.graph.adapter.BarGraphAdapter;
import app.results.curve.CurveView;
import app.results.graph.BaselineView;
import app.results.graph.GradientBarView;
import app.results.graph.MarginBarView;

import com.renbetec.renbetec_mobile.R;

import java.util.ArrayList;
import java.util.Collections;

public class BarGraphHistogram extends RelativeLayout {

    public BarGraphAdapter adapter;
    public Context context;

    public LinearLayout xAxisLayout;
    public TextView xAxisLabel;
    public LinearLayout legendLayout;
    public LinearLayout graphLayout;
    public LinearLayout yAxisLayout;
    public TextView yAxisLabel;
    public LinearGradient gradient;
    public int[] gradientColors;
    public float[] gradientPositions;
    public Paint gradientPaint;
    public Bitmap gradientBitmap;
    /**
     * After populate this holds the bars in adapter index order, so bars.get(x) pairs with
     * adapter.getValue(x) in animateBars; its size is also how a rebuild is detected.
     */
    public ArrayList<View> bars = new ArrayList<View>();
    public LinearLayout graphForegroundLayout;

    /**
     * Inflates into this view itself and then looks up the containers. xAxisLabel and
     * graphForegroundLayout are null-checked later, so the layout may leave them out; the other
     * containers are used without a check.
     */
    public final void initViews(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.resultsprovider_graphlayout_bar_graph_histogram, this);
        yAxisLabel = (TextView) findViewById(R.id.y_axis_label_id);
        yAxisLayout = (LinearLayout) findViewById(R.id.y_axis_layout_id);
        xAxisLabel = (TextView) findViewById(R.id.x_axis_label_id);
        xAxisLayout = (LinearLayout) findViewById(R.id.x_axis_layout_id);
        graphLayout = (LinearLayout) findViewById(R.id.graph_layout_id);
        legendLayout = (LinearLayout) findViewById(R.id.legend_layout_id);
        graphForegroundLayout = (LinearLayout) findViewById(R.id.graph_foreground_layout_id);
    }

    public BarGraphHistogram(Context context) {
        super(context);
        initViews(context);
    }

    public BarGraphHistogram(Context context, AttributeSet attrs){
        super(context,attrs);
        initViews(context);
    }

    public BarGraphHistogram(Context context,AttributeSet attrs,int defStyle)
    {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * The bitmap is built on the first call and cached, so later calls return the same 1x10 strip.
     */
    public Bitmap getGradientBitmap(){
        if(gradientBitmap == null){
            gradientColors = new int[3];
            gradientColors[0] = getResources().getColor(R.color.BACRed);
            gradientColors[1] = getResources().getColor(R.color.BACOrange);
            gradientColors[2] = getResources().getColor(R.color.BACGreen);

            float y_red = 0;
            float y_orange = 7.4f;
            float y_green = 10;
            gradientPositions = new float[3];
            // Colour stops at 0, 0.74 and 1 put orange 74% of the way from the red end to the
            // green end.
            gradientPositions[0] = y_red / 10;
            gradientPositions[1] = y_orange / 10;
            gradientPositions[2] = (y_green ) / 10;

            // The gradient runs from (1,10) to (0,0), so red lies at the bottom row and green at
            // the top. Row 0, sampled at (0.5,0.5), lands at (95.5)/101 ≈ 0.95, between orange and
            // green, while row 9 lands near 0.05, almost red.
            gradient = new LinearGradient(1,10,0,0,gradientColors,gradientPositions,Shader.TileMode.CLAMP);
            gradientPaint = new Paint();
            gradientPaint.setShader(gradient);

            gradientBitmap = Bitmap.createBitmap(1,10,Bitmap.Config.ARGB_8888);
            Canvas gradientCanvas = new Canvas(gradientBitmap);
            gradientCanvas.drawRect(0,0,1,10,gradientPaint);
        }

        return gradientBitmap;
    }

    /**
     * Each bar starts at scale 0 with its pivot at the top-left corner, so the scaleX animated in
     * animateBars grows it rightward from the left edge.
     */
    public View createBar(int color){
        MarginBarView bar = new MarginBarView(context,1,color);
        bar.setTopMarginPercent(.2f);
        bar.setBottomMarginPercent(.2f);

        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        // Every bar gets weight 1, so graphLayout's space is split equally among the bars.
        lp.weight = 1;
        bar.setLayoutParams(lp);
        bar.setPivotX(0);
        bar.setPivotY(0);
        // Bars start collapsed; animateBars animates scaleX from this 0 up to the target value.
        bar.setScaleX(0);
        return bar;
    }

    public TextView createLabel(SpannableString label,int color){
        TextView tv = new TextView(context);
        tv.setText(label);
        tv.setTextAppearance(context, R.style.level4FontBold);
        tv.setTextColor(color);
        tv.setTextAlignment(TEXT_ALIGNMENT_VIEW_END);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        // Each label gets an equal weighted share of its axis layout and is right-aligned and
        // vertically centred within it.
        lp.weight = 1;
        tv.setLayoutParams(lp);
        tv.setGravity(Gravity.RIGHT  | Gravity.CENTER_VERTICAL);
        return tv;
    }

    /**
     * Bars are built on demand: animateBars runs populate the first time, because bars is then
     * empty.
     */
    public void refresh(){
        animateBars();
    }


    /**
     * Appends views without removing old ones, so a second call without clearing the containers
     * would duplicate the bars, labels and legends; animateBars clears them before calling this.
     */
    public void populate(){
        if(adapter == null){
            return;
        }

        Bitmap bmp = getGradientBitmap();
        adapter.prepareData();
        adapter.prepareLabels();

        if(xAxisLabel!=null) {
            // The x-axis title is cleared here, and nothing in this class sets it again.
            xAxisLabel.setText(null);
        }

        legendLayout.addView(getUserLegend());

        // A legend view from the adapter takes precedence. The world legend is added only when the
        // adapter gives none and the foreground layout exists.
        View legend = adapter.getLegendView();
        if(legend != null){
            legendLayout.addView(legend);
        }else if(graphForegroundLayout!=null){
            legendLayout.addView(getWorldLegend());
        }

        // Bars are added from the highest index down. With 3 bars, views are added for 2, 1 and 0,
        // and bars becomes [b2,b1,b0], which the reverse below turns back into [b0,b1,b2].
        for(int x=adapter.getBarCount()-1;x>=0;x--){
            //bar
            int color;
            // The strip has only 10 rows, so higher indices reuse the last row's colour; with 12
            // bars, bars 10 and 11 both take row 9.
            if(x < bmp.getHeight()) {
                color = bmp.getPixel(0, x);
            }else{
                color = bmp.getPixel(0, bmp.getHeight()-1);
            }
            View bar = createBar(color);
            bars.add(bar);
            graphLayout.addView(bar);

            //y axis text
            SpannableString label = adapter.getYAxisLabel(x);
            // Y-axis labels take their bar's colour, and the adapter can skip a label for an index
            // by returning null.
            if (label != null) {
                TextView labelView = createLabel(label, color);
                yAxisLayout.addView(labelView);
            }

            //x axis text
            label = adapter.getXAxisLabel(x);
            if (label != null) {
                TextView labelView = createLabel(label, 0);
                xAxisLayout.addView(labelView);
            }
        }
        // This restores ascending index order so that bars.get(x) matches adapter index x.
        Collections.reverse(bars);

    }

    /**
     * Animates each bar's scaleX to where its value falls in the adapter range. Everything is rebuilt
     * first when the bar count has changed, which includes the first call, when bars is empty.
     */
    public void animateBars(){
        if(adapter == null){
            return;
        }
        // range[0] is taken as the minimum and range[1] as the maximum. With [0,200] and a value
        // of 150, scaleX becomes 0.75.
        int[] range = adapter.getValueRange();
        // populate only appends, so every container is emptied first; otherwise a rebuild would
        // leave the old views in place.
        if(bars.size() != adapter.getBarCount()){
            bars.clear();
            legendLayout.removeAllViews();
            graphLayout.removeAllViews();
            yAxisLayout.removeAllViews();
            xAxisLayout.removeAllViews();
            populate();
        }

        ArrayList<Animator> animators = new ArrayList<Animator>();
        for(int x=0;x<bars.size();x++){
            int value = adapter.getValue(x);
            float heightPercentage = 0;
            // When the range is empty (min equals max), every bar targets 0 and the division by
            // zero is skipped.
            if(range[1] - range[0] != 0) {
                heightPercentage = (float) (value - range[0]) / (range[1] - range[0]);
            }

            // Each bar is drawn on a hardware layer while it animates, and the listener below
            // switches every bar back once the set ends.
            bars.get(x).setLayerType(View.LAYER_TYPE_HARDWARE,null);
            // Only bars whose scale actually changes get an animator; with a single target value,
            // ObjectAnimator starts from the bar's current scaleX.
            if(bars.get(x).getScaleX() != heightPercentage) {
                animators.add(ObjectAnimator.ofFloat(bars.get(x), "scaleX", heightPercentage));
            }
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for(View v : bars) {
                    v.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }
        });
        set.start();
    }

    /**
     * Returns a row with a gradient icon 30 wide, margins of 10 on both sides, and the adapter's
     * legend text, which is empty when there is no adapter.
     */
    public View getUserLegend(){
        LinearLayout legendView = new LinearLayout(context);
        legendView.setOrientation(LinearLayout.HORIZONTAL);

        GradientBarView legendColorView = new GradientBarView(context);
        LinearLayout.LayoutParams iconLP =
                new LinearLayout.LayoutParams(
                        (int) AxisLabelFormatter.dpToPx(30, context),
                        ViewGroup.LayoutParams.MATCH_PARENT);
        iconLP.setMargins((int)AxisLabelFormatter.dpToPx(10,context),0,(int)AxisLabelFormatter.dpToPx(10,context),0);
        legendColorView.setLayoutParams(iconLP);

        legendView.addView(legendColorView);

        TextView legendLabel = new TextView(context);
        String legend_text = adapter !=null ? adapter.getLegendText():"";
        legendLabel.setText(legend_text);
        legendLabel.setTextAppearance(context, R.style.level4FontNormal);
        legendLabel.setTextColor(getResources().getColor(R.color.BACNavy));
        legendLabel.setGravity(4);
        legendView.addView(legendLabel);

        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        legendView.setLayoutParams(lp);

        return legendView;
    }

    /**
     * Has the same layout as the user legend, but the icon is a dashed baseline and the label is a
     * fixed string resource.
     */
    public View getWorldLegend(){
        LinearLayout legendView = new LinearLayout(context);
        legendView.setOrientation(LinearLayout.HORIZONTAL);

        Paint dashedLinePaint = new Paint();
        SpinnerUtil.setupDashedPaint(context, dashedLinePaint);
        BaselineView legendColorView = new BaselineView(context,dashedLinePaint);
        LinearLayout.LayoutParams iconLP =
                new LinearLayout.LayoutParams(
                        (int) AxisLabelFormatter.dpToPx(30, context),
                        ViewGroup.LayoutParams.MATCH_PARENT);
        iconLP.setMargins((int)AxisLabelFormatter.dpToPx(10,context),0,(int)AxisLabelFormatter.dpToPx(10,context),0);
        legendColorView.setLayoutParams(iconLP);

        legendView.addView(legendColorView);

        TextView legendLabel = new TextView(context);
        legendLabel.setText(R.string.verified_results_world_legend);
        legendLabel.setTextAppearance(context, R.style.level4FontNormal);
        legendLabel.setTextColor(getResources().getColor(R.color.BACNavy));
        legendLabel.setGravity(4);
        legendView.addView(legendLabel);

        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        legendView.setLayoutParams(lp);

        return legendView;
    }

    @Override
    public void onLayout (boolean changed, int l, int t, int r, int b){
        super.onLayout(changed,l,t,r,b);
    }

    /**
     * Only stores the adapter; nothing is redrawn until refresh. Views are rebuilt only if the new
     * adapter's bar count differs from bars.size().
     */
    public void setAdapter(BarGraphAdapter adapter){

        this.adapter = adapter;
    }

    /**
     * Plots the series as a curve in the foreground layout. Each call replaces the previous
     * CurveView, and nothing is added when that layout is missing.
     */
    public void setupWorldHistogram(ArrayList<Integer> worldChartTimeSeriesSubset) {


        //ScatterPlot
        //Get XY Values
        ArrayList<Point> worldCoordinates = new ArrayList<Point>();
        Point currentPoint;
        // x counts down from size-1 to 0. For values [a,b,c,d], the points are (3,a), (2,b), (1,c)
        // and (0,d), so the first element gets the largest x.
        int size = worldChartTimeSeriesSubset.size();
        for (int i = 0; i < worldChartTimeSeriesSubset.size(); i++) {
            size--;
            currentPoint = new Point(size, worldChartTimeSeriesSubset.get(i));
            worldCoordinates.add(currentPoint);
        }


        // Both factors are 1, so the plot arrays are the coordinates converted to floats.
        float xScaleFactor = 1;
        float yScaleFactor = 1;

        float[] plotX = new float[worldCoordinates.size()];
        float[] plotY = new float[worldCoordinates.size()];

        for (int i = 0; i < worldCoordinates.size(); i++) {
            plotX[i] = (worldCoordinates.get(i).x * xScaleFactor);
            plotY[i] = (worldCoordinates.get(i).y * yScaleFactor);
        }

        // The CurveView is created even when the foreground layout is absent; it is then just
        // never attached.
        CurveView scatterPlotView = new CurveView(context, plotX, plotY);
        if(graphForegroundLayout!=null){
            graphForegroundLayout.removeAllViews();
            graphForegroundLayout.addView(scatterPlotView);
        }
    }


}
