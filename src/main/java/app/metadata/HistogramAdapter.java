/*
 * Feeds a HistogramPage's downloaded counts to a bar graph. Bar count, bar values and the value
 * range all read the page's histogramData list at call time, so that list must be filled before
 * the graph draws. Y-axis labels come from the page's yAxisLabels array, and the one whose bucket
 * holds the stored reading's bac is underlined.
 */
package app.metadata;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.drink.Reading;
import app.results.graph.adapter.BarGraphAdapter;

import com.renbetec.renbetec_mobile.R;

public class HistogramAdapter extends BarGraphAdapter {
    @Override
    public View getLegendView() {
        TextView headerView = new TextView(histogramPage.getActivity());
        headerView.setTextAppearance(histogramPage.getActivity(), R.style.level4FontNormal);
        headerView.setTextColor(histogramPage.getResources().getColor(R.color.BACNavy));
        headerView.setGravity(4);
        headerView.setText(String.format(histogramPage.getResources().getString(R.string.histogram_page_result_format), reading.bac));
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        headerParams.weight = 1;
        headerView.setLayoutParams(headerParams);
        return headerView;
    }

    @Override
    public String getLegendText() {
        return histogramPage.getResources().getString(R.string.histogram_page_all_users);
    }

    @Override
    public int getValue(int i) {
        return histogramPage.histogramData.get(i);
    }

    @Override
    public int getBarCount() {
        return histogramPage.histogramData.size();
    }

    @Override
    public int[] getValueRange() {
        int maxHistogramValue = 0;
        // The range always starts at 0 and runs to the largest count. An empty list gives {0, 0}.
        for(int v : histogramPage.histogramData) if(v > maxHistogramValue) maxHistogramValue = v;
        return new int[] {0, maxHistogramValue};
    }

    @Override
    public SpannableString getYAxisLabel(int i) {
        // All indices from 10 up share the last label, which covers every bac of 0.2 or more.
        // Because 10 × 0.02 = 0.2, it joins on to the last 0.02-wide bucket below it.
        if (i >= 10) {
            String bacLabel = histogramPage.yAxisLabels[10];
            SpannableString span = new SpannableString(bacLabel);
            if(reading.bac >= 0.2) span.setSpan(new UnderlineSpan(), 0, span.length(), 0);
            return span;
        }

        String bacLabel = histogramPage.yAxisLabels[i];
        SpannableString span = new SpannableString(bacLabel);
        // Bucket i covers [i × 0.02, (i + 1) × 0.02). For example, a bac of 0.05 falls in i = 2
        // (0.04 to 0.06), so only label 2 is underlined.
        if(reading.bac >= (double)i * 0.02 && reading.bac < (double)(i + 1) * 0.02)
            span.setSpan( new UnderlineSpan(), 0, bacLabel.length(), 0);

        return span;
    }

    @Override
    public SpannableString getXAxisLabel(int i) {
        return null;
    }

    /**
     * Captured when the adapter is built, so the underline follows that reading even if the shared
     * reading changes later.
     */
    public final Reading reading;
    public final HistogramPage histogramPage;

    public HistogramAdapter(HistogramPage page, Reading reading) {
        super();
        this.histogramPage = page;
        this.reading = reading;
    }
}
