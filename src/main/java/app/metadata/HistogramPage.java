/*
 * Fragment that shows how the stored reading compares with a histogram of other users' results for
 * the same weekday. onCreateView inflates the layout, picks y-axis labels for the configured BAC
 * unit, restores any saved data, and calls setupHistogram. If data is present, setupHistogram
 * draws it at once; if not, it starts an asynchronous request. HistogramDataListener later fills
 * histogramData and calls showHistogram, which hides the spinner. The data is saved in the
 * instance state so that recreating the fragment does not request it again.
 */
package app.metadata;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.histogram.HistogramRepository;
import app.drink.AxisLabelFormatter;
import app.drink.CheckIn;
import app.drink.ConnectionState;
import app.drink.Reading;
import app.results.graph.adapter.BarGraphAdapter;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.main.views.SpinnerView;
import com.renbetec.renbetec_mobile.resultsProvider.views.resultsGraph.BarGraphHistogram;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistogramPage extends Fragment implements Refreshable {
    public static final String TAG = HistogramPage.class.getSimpleName();

    public RelativeLayout rootLayout;
    public BarGraphHistogram histogram;
    public SpinnerView spinner;

    /**
     * Indexed by HistogramAdapter.getYAxisLabel, which reads positions 0 to 10.
     */
    public String[] yAxisLabels;

    /**
     * Null means nothing has loaded yet. The adapter reads this list directly.
     */
    public ArrayList<Integer> histogramData;
    /**
     * Also called again by HistogramLoadButtonListener after a failed request.
     */
    public final void setupHistogram(final RelativeLayout layout) {
        final Reading reading = ConnectionState.getInstance().reading;
        final String currentDay =
                new SimpleDateFormat("EEEE", getResources().getConfiguration().locale).format(reading.date);

        {
            TextView title = (TextView) layout.findViewById(R.id.histogram_page_title);
            // The title's current text is used as the format pattern, with the weekday name of the
            // reading's date as its argument.
            String titleString = (String) title.getText();
            titleString = String.format(titleString, currentDay);
            title.setText(titleString);
        }

        if(histogramData == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(reading.date);
            // Calendar numbers the days from SUNDAY = 1 to SATURDAY = 7. That number selects the
            // histogram to fetch.
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            @Nullable View p = (ViewGroup)layout.getParent();
            List<View> ancestors = new ArrayList<View>();
            while(true) {
                ancestors.add(p);
                if(p == null)
                    break;
                try {
                    p = (View) p.getParent();
                } catch(ClassCastException e) {
                    break;
                }
            }
            RelativeLayout outermostRelativeLayout = null;
            for(int i = ancestors.size() - 1; i >= 0; i--)
                if(RelativeLayout.class.isInstance(ancestors.get(i))) {
                    outermostRelativeLayout = (RelativeLayout)ancestors.get(i);
                    break;
                }
            HistogramRepository.getInstance().fetchHistogramForDay(day, new CheckIn(new HistogramDataListener(this, layout)));
            // The request completes later, so the spinner stays visible until the listener calls
            // showHistogram.
            return;
        }

        showHistogram();
    }

    public void showHistogram() {
        // The adapter is built only once. It keeps the reading that was current at that moment.
        if(adapter == null) {
            Reading reading = ConnectionState.getInstance().reading;
            adapter = new HistogramAdapter(this, reading);
        }
        histogram.setAdapter(adapter);
        histogram.refresh();

        spinner.setVisibility(View.GONE);
    }

    public void refresh() {
        // Without data the adapter has nothing to draw, so the redraw is skipped.
        if(histogramData != null)
            histogram.refresh();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_histogram_page, container, false);

        histogram = (BarGraphHistogram) rootLayout.findViewById(R.id.histogram_page_histogram);

        spinner = (SpinnerView) rootLayout.findViewById(R.id.histogram_spinner);
        // Shown until showHistogram hides it after data arrives.
        spinner.setVisibility(View.VISIBLE);

        // Stays empty if the unit matches none of the cases below.
        yAxisLabels = new String[]{};
        AxisLabelFormatter.BacUnit unit = AxisLabelFormatter.getUnit();

        if (unit == AxisLabelFormatter.BacUnit.BAC) {
            yAxisLabels = getResources().getStringArray(R.array.bac_histogram_y_axis_labels_percent);
        } else if (unit == AxisLabelFormatter.BacUnit.PERMILLE) {
            yAxisLabels = getResources().getStringArray(R.array.bac_histogram_y_axis_labels_permille);
        } else if (unit == AxisLabelFormatter.BacUnit.PERMILLE_BY_MASS) {
            // Per-mille by mass reuses the plain per-mille labels.
            yAxisLabels = getResources().getStringArray(R.array.bac_histogram_y_axis_labels_permille);
        } else if (unit == AxisLabelFormatter.BacUnit.MILLIGRAMS) {
            yAxisLabels = getResources().getStringArray(R.array.bac_histogram_y_axis_labels_milligrams);
        } else if (unit == AxisLabelFormatter.BacUnit.MILLIGRAMS_PER_LITER) {
            yAxisLabels = getResources().getStringArray(R.array.bac_histogram_y_axis_labels_milligrams_per_liter);
        }

        // Restored data lets setupHistogram draw straight away without making a request.
        if(savedInstanceState != null)
            histogramData = (ArrayList<Integer>)savedInstanceState.getSerializable("HistogramPageFragment.mHistogramData");

        setupHistogram(rootLayout);

        return rootLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Written even when it is null, so a fragment recreated before data loads will fetch
        // again.
        out.putSerializable("HistogramPageFragment.mHistogramData", histogramData);
    }

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedState) {
        super.onViewCreated(view, savedState);
        {
            /**
             * Flurry Analytics
             */
            Map<String, String> fragmentParams;
            fragmentParams = new HashMap<String, String>();
            fragmentParams.put("fragment", view.toString());
            FlurryAgent.logEvent("visit", fragmentParams);
        }
    }

    public BarGraphAdapter adapter;
}
