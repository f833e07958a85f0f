/*
 * Shows an 11-bar histogram with two tabs, one for the user's results and one for friends'
 * results, with y-axis labels picked by the current unit setting. onCreateView builds the labels,
 * tabs and graph, then loadHistogramData starts three requests whose callbacks fill
 * worldHistogram, myResultsCounts and friendsResultsCounts. The anonymous adapter reads whichever
 * count list matches the current tab, so new numbers reach the screen only when the graph is
 * redrawn after a load, a tab switch or a resume. Until a list arrives, its bars read as 0.
 */
package app.results.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import app.api.histogram.HistogramRepository;
import app.drink.AxisLabelFormatter;
import app.drink.CheckIn;
import app.drink.CheckInListener;
import app.results.graph.adapter.BarGraphAdapter;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.resultsProvider.activities.ResultsProviderActivity;
import com.renbetec.renbetec_mobile.resultsProvider.views.resultsGraph.BarGraphHistogram;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerifiedResultsFragment extends BaseFragment
{
    public View rootView;
    public LinearLayout chartLayout;
    public TabHost tabHost;

    //all counts and labels
    public ArrayList<String> userLabels = null;
    /**
     * Holds exactly 11 entries once onCreateView has run, one per bar, in the order of the chosen
     * string array.
     */
    public ArrayList<String> yAxisLabels = null;

    /**
     * Set only by the load callbacks, always to a new 11-value list; null until the first accepted
     * response.
     */
    public ArrayList<Integer> myResultsCounts = null;
    public ArrayList<Integer> friendsResultsCounts = null;
    public ArrayList<Integer> worldHistogram = null;

    public BarGraphHistogram histogram;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.resultsprovider_fragment_verified_results, container, false);
        chartLayout = (LinearLayout) rootView.findViewById(R.id.chart_layout_id);

        String[] yLabel = new String[]{};

        yAxisLabels = new ArrayList<>();

        // Set the Y Axis Units
        AxisLabelFormatter.BacUnit currentUnit = AxisLabelFormatter.getUnit();
        // Both permille units share one label array.
        if(currentUnit == AxisLabelFormatter.BacUnit.BAC) {
            yLabel = getResources().getStringArray(R.array.bac_histogram_y_axis_labels_percent);
        }
        else if(currentUnit == AxisLabelFormatter.BacUnit.PERMILLE || currentUnit == AxisLabelFormatter.BacUnit.PERMILLE_BY_MASS) {
            yLabel = getResources().getStringArray(R.array.bac_histogram_y_axis_labels_permille);
        }
        else if(currentUnit == AxisLabelFormatter.BacUnit.MILLIGRAMS) {
            yLabel = getResources().getStringArray(R.array.bac_histogram_y_axis_labels_milligrams);
        }
        else if(currentUnit == AxisLabelFormatter.BacUnit.MILLIGRAMS_PER_LITER) {
            yLabel = getResources().getStringArray(R.array.bac_histogram_y_axis_labels_milligrams_per_liter);
        }

        // Takes the first 11 strings, one per bar, so each chosen array must hold at least 11
        // entries.
        for(int i = 0; i < 11 ; i++) {
            yAxisLabels.add(yLabel[i]);
        }

        //****create tabs
        tabHost = (TabHost)rootView.findViewById(R.id.verified_results_tabhost_id);
        // A TabHost taken from a layout must have setup() called before any tab is added.
        tabHost.setup();

        // Tab for 'my results'
        TabSpec myResultsSpec = tabHost.newTabSpec("my_results");

        // setting content and title for the tab
        myResultsSpec.setContent(R.id.tab1);
        myResultsSpec.setIndicator(getString(R.string.verified_results_my_results_tab_title));
        tabHost.addTab(myResultsSpec);

        // Tab for 'friends results'
        TabSpec friendsResultsSpec = tabHost.newTabSpec("friends_results");
        friendsResultsSpec.setContent(R.id.tab2);
        friendsResultsSpec.setIndicator(getString(R.string.verified_results_friends_results_tab_title));
        tabHost.addTab(friendsResultsSpec);

        // Tab 0 makes the adapter read myResultsCounts first.
        tabHost.setCurrentTab(0);

        //this is to modify the tabs
        TextView tv = null;
        TextView tv2 = null;
        TabWidget tw = null;

        // Walks the TabHost's default view tree: its first child holds the TabWidget, and child 1
        // of each tab indicator is taken as that tab's title TextView. The casts assume this
        // arrangement and throw ClassCastException if it differs.
        if(tabHost != null){
            LinearLayout ll = (LinearLayout) tabHost.getChildAt(0);
            if (ll != null){
                tw = (TabWidget) ll.getChildAt(0);
                if(tw != null){
                    LinearLayout tab1 = (LinearLayout)tw.getChildAt(0);
                    tv = (TextView)tab1.getChildAt(1);
                    LinearLayout tab2 = (LinearLayout)tw.getChildAt(1);
                    tv2 = (TextView)tab2.getChildAt(1);
                }
            }
        }

        if (tv != null){
            // Sets both tab titles to 11 scaled pixels and centres them.
            tv.setTextSize(11.0F);
            tv.setGravity(Gravity.CENTER);
        }
        if (tv2 != null){
            tv2.setTextSize(11.0F);
            tv2.setGravity(Gravity.CENTER);
        }

        // The listener redraws the graph on every tab switch, which is how the other tab's counts
        // get shown.
        if(tabHost != null)
            tabHost.setOnTabChangedListener(new VerifiedTabChangeListener(this));

        //initialize the chart with labels and store and setup histogram
        histogram = new BarGraphHistogram(getActivity());
        histogram.setAdapter(histogramAdapter);
        chartLayout.addView(histogram);

        loadHistogramData();

        return rootView;
    }

    /**
     * Every method reads this fragment's fields when called, so a redraw is enough to show changed
     * counts, tab or labels.
     */
    public BarGraphAdapter histogramAdapter = new BarGraphAdapter()
    {
        @Override
        public int getBarCount()
        {
            return 11;
        }

        @Override
        public int getValue(int index)
        {
            // Stays 0 when an index outside 0 to 10 throws inside a list, since the catch below
            // swallows it.
            int value = 0;

            try
            {
                // Tab 0 reads the user's counts and any other tab the friends' counts, giving 0
                // while that tab's counts are not loaded.
                if(tabHost.getCurrentTab() == 0)
                {
                    if(myResultsCounts != null) value = myResultsCounts.get(index);
                }
                else
                {
                    if(friendsResultsCounts != null)
                    {
                        value = friendsResultsCounts.get(index);
                    }
                    else
                    {
                        return 0;
                    }
                }
            }
            catch(IndexOutOfBoundsException ex)
            {
                ex.printStackTrace();
            }

            return value;
        }

        @Override
        public SpannableString getXAxisLabel(int index)
        {
            SpannableString spannableLabel = null;
            String label = null;

            // Returns null when no label list is set or the index is past its end.
            if(userLabels != null)
            {
                try
                {
                    label = userLabels.get(index);
                }
                catch(IndexOutOfBoundsException ex)
                {
                    ex.printStackTrace();
                }
            }
            if(label != null)
            {
                spannableLabel = new SpannableString(label);
            }
            return spannableLabel;
        }

        @Override
        public SpannableString getYAxisLabel(int index)
        {
            // Falls back to an empty label for an index past the 11 built in onCreateView;
            // yAxisLabels must already be built, which onCreateView does.
            String label = "";

            try
            {
                label = yAxisLabels.get(index);
            }
            catch(IndexOutOfBoundsException ex)
            {
                ex.printStackTrace();
            }
            return new SpannableString(label);
        }

        @Override
        public int[] getValueRange()
        {
            int range[] = new int[2];
            int max = 0;

            // The range always starts at 0 and ends at the largest bar of the current tab. For
            // example, counts of 2, 7 and 5 with the rest 0 give {0, 7}, and unloaded counts give
            // {0, 0}.
            for(int i = 0; i < 11; i++)
            {
                if(getValue(i) > max)
                {
                    max = getValue(i);
                }
            }

            range[0] = 0;
            range[1] = max;

            return range;
        }

        @Override
        public String getLegendText()
        {
            // getResources() needs the fragment attached to an activity.
            return getResources().getString(R.string.verified_results_user_legend);
        }
    };


    // fetches the world, user and friends histograms and stores the values
    public void loadHistogramData()
    {
        // The three requests are independent and their callbacks can arrive in any order; each
        // callback writes only its own field.
        HistogramRepository.getInstance().fetchHistogram(new CheckIn(new CheckInListener() {
            @Override
            public void onCheckInLoaded(@NonNull CheckIn checkIn) {
                // The response's "histogram" entry is cast to a list of integers; a list of any
                // size but 11 is ignored, which leaves the previous data in place.
                List<Integer> histogramResponse = (List<Integer>) checkIn.getData().get("histogram");
                if(histogramResponse.size() == 11){
                    // Copied into a new list and assigned in one step, so the adapter never reads
                    // a half-filled list.
                    ArrayList<Integer> counts = new ArrayList<>();
                    for(int i = 0; i < 11 ; i++){
                        counts.add(histogramResponse.get(i));
                    }
                    worldHistogram = counts;
                    // The world counts go straight to the graph and do not depend on the current
                    // tab.
                    histogram.setupWorldHistogram(worldHistogram);
                }
            }

            @Override
            public void onCheckInFailed(@NonNull CheckIn checkIn) {
                // Shows the connection error dialog only when the host is a
                // ResultsProviderActivity; under any other host a failure passes silently.
                FragmentActivity activity = (FragmentActivity) getActivity();
                if(activity instanceof ResultsProviderActivity)
                    ((ResultsProviderActivity) activity).showConnectionErrorDialog();
            }
        }));

        // The request with false fills myResultsCounts; the one with true fills
        // friendsResultsCounts.
        HistogramRepository.getInstance().fetchUserHistogram(false, new CheckIn(new CheckInListener() {
            @Override
            public void onCheckInLoaded(@NonNull CheckIn checkIn) {
                List<Integer> userHistogramResponse = (List<Integer>) checkIn.getData().get("histogram");
                if (userHistogramResponse.size() == 11){
                    ArrayList<Integer> counts = new ArrayList<>();
                    for(int i = 0; i < 11 ; i++){
                        counts.add(userHistogramResponse.get(i));
                    }
                    myResultsCounts = counts;

                    // Redraws only while the user's tab is showing; otherwise the tab listener
                    // redraws when that tab is chosen.
                    if(tabHost != null && tabHost.getCurrentTab() == 0) histogram.refresh();
                }
            }
            @Override
            public void onCheckInFailed(@NonNull CheckIn checkIn) {
                FragmentActivity activity = (FragmentActivity) getActivity();
                if(activity instanceof ResultsProviderActivity)
                    ((ResultsProviderActivity) activity).showConnectionErrorDialog();
            }
        }));

        HistogramRepository.getInstance().fetchUserHistogram(true, new CheckIn(new CheckInListener() {
            @Override
            public void onCheckInLoaded(@NonNull CheckIn checkIn) {
                List<Integer> userHistogramResponse = (List<Integer>) checkIn.getData().get("histogram");
                if (userHistogramResponse.size() == 11){
                    ArrayList<Integer> counts = new ArrayList<>();
                    for(int i = 0; i < 11 ; i++){
                        counts.add(userHistogramResponse.get(i));
                    }
                    friendsResultsCounts = counts;

                    // Tab 1 is the friends' tab, so only that view redraws here.
                    if(tabHost != null && tabHost.getCurrentTab() == 1) histogram.refresh();
                }
            }
            @Override
            public void onCheckInFailed(@NonNull CheckIn checkIn) {
                FragmentActivity activity = (FragmentActivity) getActivity();
                if(activity instanceof ResultsProviderActivity)
                    ((ResultsProviderActivity) activity).showConnectionErrorDialog();
            }
        }));

    }

    /**
     * Re-issues all three requests; the counts on screen stay until new responses replace them.
     */
    public void refreshHistogram(){
        loadHistogramData();
    }

    public static String getFragmentName(){
        return "VerifiedResultsFragment";
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // histogram is built in onCreateView, which runs before onResume, so it exists here; the
        // redraw shows the counts currently held.
        histogram.refresh();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Logs one visit event per view creation, with the view's toString as the fragment
        // parameter.
        Map<String, String> flurryRequiredParams = new HashMap<String, String>();
        flurryRequiredParams.put("fragment", view.toString());
        FlurryAgent.logEvent("visit", flurryRequiredParams);
    }

}
