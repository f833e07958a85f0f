/*
 * Hosts a zoomable grid chart. newInstance stores the zoom and item click listeners on the
 * fragment and retains the instance. onCreateView inflates the grid, hands both listeners to it
 * and then styles it from the ChartView theme attributes. A Flurry "visit" event is logged once
 * the view is created.
 */
package app.torvinor;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.bitmap.GridZoomListener;
import app.bitmap.ReadingClickListener;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.ZoomingCharts.ZoominGrid;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class ChartFragment extends Fragment {

    public ZoominGrid chartView;
    public int primaryBinCount;
    public int secondaryBinCount;

    public GridZoomListener zoomListener;
    public ReadingClickListener itemClickListener;

    public static ChartFragment newInstance(GridZoomListener zoomListener, ReadingClickListener itemClickListener) {
        Bundle args = new Bundle();
        ChartFragment fragment = new ChartFragment();
        fragment.setArguments(args);
        fragment.zoomListener = zoomListener;
        fragment.itemClickListener = itemClickListener;
        // Retained across configuration changes, so the listener fields, which are not stored in
        // the arguments Bundle, survive a rotation.
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * Needs chartView set and the fragment attached, so it is called only after the view lookup.
     * The primary and secondary bin attributes give the bin counts and fall back to 10 and 7 when
     * unset.
     */
    public void applyChartStyle() {
        // Reads the ChartView attributes from the activity's theme, so the values come from theme
        // styling and not from the chart view's layout attributes.
        TypedArray array = getActivity().obtainStyledAttributes(R.styleable.ChartView);
        // Defaults are set on the fields first and then used as fallbacks, so the fields stay 10
        // and 7 even when the theme gives other counts.
        secondaryBinCount = 7;
        primaryBinCount = 10;

        int bins = array.getInt(R.styleable.ChartView_chartPrimaryBins, primaryBinCount);
        int subBins = array.getInt(R.styleable.ChartView_chartSecondaryBins, secondaryBinCount);
        chartView.setBinCounts(bins, subBins);
        // Line color falls back to black and line width to 1 pixel when the theme leaves them
        // unset.
        int lineColor = array.getInt(R.styleable.ChartView_chartLineColor, Color.BLACK);
        Paint p = new Paint(0);
        p.setColor(lineColor);
        int lineWidth = array.getDimensionPixelSize(R.styleable.ChartView_chartLineWidth, 1);
        p.setStrokeWidth(lineWidth);
        // The TypedArray is recycled after its last read and must not be read again afterwards.
        array.recycle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_zoomable_grid, container, false);
        chartView = (ZoominGrid) v.findViewById(R.id.chart_view);
        chartView.zoomListener = zoomListener;
        // The listeners are copied onto the grid here, so they must be passed to newInstance
        // before the view is created.
        chartView.itemClickListener = itemClickListener;

        applyChartStyle();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Flurry
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("fragment", view.toString());
        // Logs the same "visit" event as the onboarding screens, keyed by the view's toString
        // text.
        FlurryAgent.logEvent("visit", articleParams);
    }
}
