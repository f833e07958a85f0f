package com.renbetec.renbetec_mobile.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import app.torvinor.ChartFragment;
import app.torvinor.DrinkGraphItemClickListener;
import app.torvinor.DrinkGraphPageChangeListener;
import app.torvinor.DrinkGraphZoomListener;
import app.torvinor.DrinkGraphPagerAdapter;
import app.torvinor.DrinkGraphTabChangeListener;
import app.torvinor.GridAxisFragment;
import app.drink.AxisLabelFormatter;
import app.drink.CheckIn;
import app.drink.CheckInListener;
import app.drink.PhotoItem;
import app.drink.Preferences;
import app.drink.Reading;
import app.drink.ReadingApi;
import app.metadata.ReadingDetailFragment;
import app.metadata.WhyThisMattersFragment;
import app.mobile.core.bitmap.InfinitePagerAdapter;
import app.bitmap.Orientation;
import app.bitmap.SpinnerUtil;
import app.graph.zoom.DrinkButtonAdapter;
import app.graph.zoom.LabelAdapter;
import app.graph.zoom.LabelItem;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.util.InfiniteViewPager;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Graph of BAC readings between startDate and endDate, filtered by the selected tab. It is its own
 * CheckInListener, so results of fetchReadings arrive in onCheckInLoaded and onCheckInFailed below.
 */
public class DrinkGraphActivity extends FragmentActivity implements CheckInListener {

    public static final String TAG = DrinkGraphActivity.class.getSimpleName();

    public LabelAdapter xAxisData;
    public LabelAdapter monthAxisData;
    public LabelAdapter gradientAxisData;
    public List<Reading> readings; // unfiltered list of readings before any filters are applied
    public double minValue = Double.MAX_VALUE;
    public double maxValue = Double.MIN_VALUE;
    public double minHour = Double.MAX_VALUE;
    public double maxHour = Double.MIN_VALUE;
    public int initialPageLimit;
    public int pageLimit;
    public int pageCount = 6;
    public int lastPosition = 1000;
    public double scaleFactor = 0.3;
    public int multiplier = 1;
    /**
     * Static, so it is shared by every instance. onCreate copies it into initialPageLimit and
     * pageLimit.
     */
    public static int defaultPageLimit = 25; // default limit of most recent readings to show

    public InfinitePagerAdapter graphPagerAdapter;
    /**
     * Static and shared across instances. populateAxes resets it to 1 on every call.
     */
    public static int stepSize = 1;
    public View rootView;
    public boolean loading;

    public InfiniteViewPager graphPager;
    public Date startDate;
    public Date endDate;
    public GridAxisFragment xAxisFragment;
    public GridAxisFragment monthAxisFragment;
    public GridAxisFragment yAxisFragment;
    public Bitmap gradientBitmap;
    public ReadingDetailFragment readingsFragment;
    public View graphContainer;
    public boolean verifiedOnly;
    public boolean showAll;
    public boolean friendsOnly;
    public int currentTab;

    // Utility function to reload (fetch) the graph data
    public static void reloadGraph (DrinkGraphActivity activity) {
        activity.fetchReadings();
    }

    /**
     * Opens the detail view for one reading once its photos are downloaded. A reading with no
     * photos calls onCheckInLoaded(null) synchronously, so the detail opens before this method
     * returns. On a download error only the spinner is hidden and no detail is shown.
     */
    public void openReading (final Reading reading) {
        showProgress();
        CheckIn checkIn = new CheckIn(new CheckInListener() {
            @Override
            public void onCheckInLoaded(CheckIn checkIn) {
                graphContainer = rootView.findViewById(R.id.container);
                graphContainer.setVisibility(View.VISIBLE);

                ReadingDetailFragment details = new ReadingDetailFragment();

                // An existing reading opened for viewing: closing it keeps the action bar.
                reading.isOldReading = true;
                details.setupWithReading(reading);

                // Setting readingsFragment makes onBackPressed save and close this detail instead
                // of leaving the activity.
                readingsFragment = details;
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // Uses the framework fragment manager, not the support one that holds the axis
                // fragments.
                fragmentTransaction.add(R.id.container, details, ReadingDetailFragment.class.getSimpleName());
                fragmentTransaction.addToBackStack(ReadingDetailFragment.class.getSimpleName());
                fragmentTransaction.commit();

                hideProgress();
            }

            @Override
            public void onCheckInFailed(CheckIn checkIn) {
                hideProgress();
            }
        });
        ArrayList<PhotoItem> photos = reading.photos;
        // if there are photos then queue their download, otherwise notify the listener right away
        if (photos != null && photos.size() != 0) {
            ReadingApi.getInstance().queuePhotoDownloads(checkIn, reading);
        } else {
            checkIn.listener.onCheckInLoaded(null);
        }
    }

    /**
     * Redraws the current chart page with the given readings, then rebuilds the axes. Expects
     * startDate, endDate and a current pager page to exist.
     */
    public void showReadingsOnGraph (List<Reading> filteredList) {

        // reset the min and max so they only cover the current points
        minValue = Double.MAX_VALUE;
        maxValue = Double.MIN_VALUE;
        minHour = Double.MAX_VALUE;
        maxHour = Double.MIN_VALUE;

        // calculate min and max for axes based on dataset (filteredList)
        for (Reading reading : filteredList) {

            // Get the hour of day for the reading, and check to see if they're the min or max values
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(reading.date);
            double bac = reading.bac;
            // HOUR_OF_DAY gives 0 to 23, so a reading at 23:40 counts as hour 23.
            double hour = calendar.get(Calendar.HOUR_OF_DAY);
            minValue = bac < minValue ? bac : minValue;
            maxValue = bac > maxValue ? bac : maxValue;
            minHour = hour < minHour ? hour : minHour;
            maxHour = hour > maxHour ? hour : maxHour;
        }

        // Fragment of the page currently shown by the pager
        ChartFragment chartFragment = (ChartFragment) graphPagerAdapter.getFragment(graphPager.getCurrentItem());

        // If we have readings then draw them
        if (filteredList.size() != 0) {
            // chart range in minutes
            long startTime = startDate.getTime() / DateUtils.MINUTE_IN_MILLIS;
            // For the default 24-hour range the span is 24 × 60 = 1440 minutes.
            long endTime = endDate.getTime() / DateUtils.MINUTE_IN_MILLIS;

            chartFragment.chartView.removeAllViewsInLayout();

            DrinkButtonAdapter adapter = new DrinkButtonAdapter(chartFragment.getActivity());

            // This cast needs an ArrayList. filterReadings always returns one, and other callers
            // must too.
            adapter.entries = (ArrayList<Reading>) filteredList;
            // The Y range runs from 0 to scaleFactor, which filterReadings resets to 0.3.
            chartFragment.chartView.setData(adapter, new Long[]{startTime, endTime}, new Double[]{0d, scaleFactor});

        } else if (filteredList.size() == 0) {

            // Remove any data that's still on the chart
            chartFragment.chartView.removeAllViewsInLayout();
            chartFragment.chartView.invalidate();
        }

        hideProgress();
        // Runs on both branches, so the axes are rebuilt even when the page is empty.
        refreshAxes();
    }

    /**
     * Rebuilds the hour labels, the blank month row and the ten BAC labels, then pushes them into
     * the three axis fragments. Needs endDate, gradientBitmap and the axis fragments from
     * onCreate. The label arrays hold 6 entries, so pageCount must stay at 6 or below.
     */
    public void populateAxes() {

        // Calendar object for determining each hour label
        Calendar dateDisplay = Calendar.getInstance();

        stepSize = 1;

        // create the label adapters only once
        if (xAxisData == null) {
            xAxisData = new LabelAdapter(this);
        }
        if (monthAxisData == null) {
            monthAxisData = new LabelAdapter(this);
        }
        if (gradientAxisData == null) {
            gradientAxisData = new LabelAdapter(this);
        }

        // Item arrays to hold the created label objects
        LabelItem[] labelItems = new LabelItem[6];
        LabelItem[] monthItems = new LabelItem[6];
        LabelItem[] bloodItems = new LabelItem[10];

        // Step back from the end date in 4 hour jumps to build the hour labels
        for (int i = 1; i <= pageCount; i++) {

            dateDisplay.setTime(endDate);
            // Filled from the right: i = 1 goes to index 5 as endDate minus 4 hours, and i = 6
            // goes to index 0 as endDate minus 24 hours. With endDate at 18:00 in English the row
            // reads 6PM, 10PM, 2AM, 6AM, 10AM, 2PM. The hour of endDate itself gets no label.
            dateDisplay.add(Calendar.HOUR_OF_DAY, -(i * 4));
            String locale = getResources().getConfiguration().locale.getLanguage();
            SimpleDateFormat sdf;
            // Russian gets the 24-hour "HHmm" form, for example "1400". Other languages get the
            // hour plus an AM/PM marker from "ha".
            if (locale != null && locale.equals("ru")) {
                sdf = new SimpleDateFormat("HHmm");
            } else {
                sdf = new SimpleDateFormat("ha");
            }
            // Example:  labelItems[0] = "7a". labelItems[1] = "8a", etc.
            labelItems[pageCount - i] = new LabelItem(sdf.format(dateDisplay.getTime()), getResources().getColor(R.color.BACSky));
            // The month row stays as pageCount blank, transparent entries.
            monthItems[pageCount - i] = new LabelItem("", Color.TRANSPARENT);
        }

        // Create label items for the blood alcohol gradient axis (Y axis of the graph)
        for (int i = 0; i < 10; i++) {
            // Example:  bloodItems[0] = "0.0", bloodItems[1] = ".03", etc.
            double value = i * 0.03 * multiplier;
            bloodItems[i] = new LabelItem(AxisLabelFormatter.format((float) value),
                    SpinnerUtil.getPixelAtFraction(gradientBitmap, value));
        }

        xAxisData.items = labelItems;
        monthAxisData.items = monthItems;
        gradientAxisData.items = bloodItems;

        // Update the actual axis items on screen
        xAxisFragment.setLabels(xAxisData, pageCount);
        monthAxisFragment.setLabels(monthAxisData, pageCount);
        // The count of 10 matches the length of bloodItems.
        yAxisFragment.setLabels(gradientAxisData, 10);
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built first because populateAxes, reached from onStart, reads colours from it.
        gradientBitmap = createGradientBitmap();

        Bundle extras = getIntent().getExtras();
        Date passedInStartDate = null;
        Date passedInEndDate = null;
        if (extras != null) {
            passedInStartDate = (Date) extras.get("startDate");
            passedInEndDate = (Date) extras.get("endDate");
            // When extras are present they must include currentTab, because the Integer cast
            // unboxes the value and fails on a missing key. Without extras currentTab stays 0.
            currentTab = (Integer) extras.get("currentTab");
        }
        loading = false;
        initialPageLimit = defaultPageLimit;
        pageLimit = initialPageLimit;

        // Show all is the default filter value
        showAll = true;
        verifiedOnly = false;
        friendsOnly = false;

        // Check if we were passed a new start and end date
        if (passedInStartDate != null && passedInEndDate != null) {

            startDate = passedInStartDate;
            endDate = passedInEndDate;

        } else {
            // Otherwise show the last 24 hours, rounded down to the full hour
            Calendar calNow = Calendar.getInstance();
            // Example: at 15:42 the range becomes 15:00 yesterday to 15:00 today, exactly 24
            // hours.
            calNow.add(Calendar.HOUR_OF_DAY, -24);
            calNow.set(Calendar.MINUTE, 0);
            calNow.set(Calendar.SECOND, 0);
            calNow.set(Calendar.MILLISECOND, 0);
            startDate = calNow.getTime();

            endDate = new Date();
            calNow.setTime(endDate);
            calNow.set(Calendar.MINUTE, 0);
            calNow.set(Calendar.SECOND, 0);
            calNow.set(Calendar.MILLISECOND, 0);
            endDate = calNow.getTime();
        }
        // Needs startDate, so it runs after both branches above.
        updateTitle();

        // The layout root must be a RelativeLayout, because showProgress and hideProgress cast
        // rootView to one.
        rootView = View.inflate(this, R.layout.activity_drink_graph, null);
        setContentView(rootView);

        // Wire up the tabhost
        TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
        TabHost.TabSpec tabSpec;
        tabHost.setup();

        // Tab order defines currentTab: 0 is all of mine, 1 is my verified readings, 2 is friends.
        // The flag block below and filterReadings rely on this order.
        tabSpec = tabHost.newTabSpec("mine_selected_a");
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator(getString(R.string.drink_graph_mine_all));
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("mine_selected_v");
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator(getString(R.string.drink_graph_mine_verified));
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("friends_selected");
        tabSpec.setContent(R.id.tab3);
        tabSpec.setIndicator(getString(R.string.drink_graph_friends));
        tabHost.addTab(tabSpec);

        tabHost.setCurrentTab(currentTab);
        TextView textVerified = null;
        TextView textMyDrinks = null;
        TextView textFriendsDrinks = null;

        // Any other currentTab value keeps the show-all defaults set above.
        if (currentTab == 0) {
            showAll = true;
            verifiedOnly = false;
            friendsOnly = false;
        } else if (currentTab == 1) {
            showAll = false;
            verifiedOnly = true;
            friendsOnly = false;
        } else if (currentTab == 2) {
            showAll = false;
            verifiedOnly = false;
            friendsOnly = true;
        }

        // Reaches into TabHost's default layout. Its first child holds the TabWidget, and each tab
        // indicator's second child is its title TextView. Only the first two levels are
        // null-checked.
        LinearLayout tabLinearLayout = (LinearLayout) tabHost.getChildAt(0);
        if (tabLinearLayout != null) {
            TabWidget tabWidget = (TabWidget) tabLinearLayout.getChildAt(0);
            if (tabWidget != null) {
                LinearLayout linearLayout;
                linearLayout = (LinearLayout) tabWidget.getChildAt(0);
                textMyDrinks = (TextView) linearLayout.getChildAt(1);

                linearLayout = (LinearLayout) tabWidget.getChildAt(1);
                textVerified = (TextView) linearLayout.getChildAt(1);

                linearLayout = (LinearLayout) tabWidget.getChildAt(2);
                textFriendsDrinks = (TextView) linearLayout.getChildAt(1);
            }
        }

        if (textMyDrinks != null) {
            textMyDrinks.setTextSize(11);
            textMyDrinks.setGravity(Gravity.CENTER);
        }
        if (textVerified != null) {
            // font size for russian needs to be reduced to fit in tab
            String locale = getResources().getConfiguration().locale.getLanguage();
            if (locale != null && locale.equals("ru")) {
                textVerified.setTextSize(8);
            } else {
                textVerified.setTextSize(11);
            }
            textVerified.setGravity(Gravity.CENTER);
        }
        if (textFriendsDrinks != null) {
            textFriendsDrinks.setTextSize(11);
            textFriendsDrinks.setGravity(Gravity.CENTER);
        }

        // Attached after setCurrentTab, so the initial selection above does not reach this
        // listener.
        tabHost.setOnTabChangedListener(new DrinkGraphTabChangeListener(this));

        xAxisFragment = GridAxisFragment.newInstance(Orientation.HORIZONTAL);
        monthAxisFragment = GridAxisFragment.newInstance(Orientation.HORIZONTAL);
        yAxisFragment = GridAxisFragment.newInstance(Orientation.VERTICAL);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Support manager. openReading and ErrorDialogFragment use the framework one.
        android.support.v4.app.FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.replace(R.id.x_axis_fragment, xAxisFragment);
        trans.replace(R.id.x_axis_month_fragment, monthAxisFragment);
        trans.replace(R.id.y_axis_fragment, yAxisFragment);
        trans.commit();

        // Set up the viewpager with its adapter and listeners
        graphPager = (InfiniteViewPager) findViewById(R.id.graph_viewpager);
        graphPager.setOffscreenPageLimit(0);

        // A swipe on the unzoomed chart pages to the previous or next day (the chart keeps the
        // gestures that zoom or pan it).
        graphPager.setPagingEnabled(true);

        DrinkGraphItemClickListener clickListener = new DrinkGraphItemClickListener(this);
        DrinkGraphZoomListener zoomListener = new DrinkGraphZoomListener(this);

        graphPagerAdapter = new InfinitePagerAdapter (new DrinkGraphPagerAdapter(DrinkGraphActivity.this, fragmentManager, zoomListener, clickListener));
        graphPager.setAdapter(graphPagerAdapter);
        graphPager.setOnPageChangeListener(new DrinkGraphPageChangeListener(this));
    }

    // Takes in a list of unfiltered readings and performs filtering based on the current tab:
    // all of my readings, my verified readings, or friends' readings
    public List<Reading> filterReadings (List<Reading> readings) {

        hideProgress();
        // Take the full reading list and filter into a smaller list
        List<Reading> filteredList = new ArrayList<Reading>();

        // The checks are exclusive, with priority verified, then friends, then all. If every flag
        // is false the result is empty. The readings argument must not be null.
        for (Reading reading : readings) {

            // verified tab: only my verified readings
            if (verifiedOnly) {
                if (reading.verified && reading.mine) {
                    filteredList.add(reading);
                }
                // friends tab: only readings that are not mine
            } else if (friendsOnly) {
                if (!reading.mine) {
                    filteredList.add(reading);
                }
                // all tab: all of my readings
            } else if (showAll) {
                if (reading.mine) {
                    filteredList.add(reading);
                }
            }
        }
        // Every filter resets the scale, so the labels cover 0 to 0.27 and the chart covers 0 to
        // 0.3.
        multiplier = 1;
        scaleFactor = 0.3;
        return filteredList;
    }

    @Override
    public void onCheckInLoaded(CheckIn checkIn) {

        // The "readings" entry must hold a List of Reading, since this unchecked cast is not
        // verified. The unfiltered list is kept in readings.
        readings = (List<Reading>) checkIn.getData().get("readings");
        loading = false;
        showReadingsOnGraph(filterReadings(readings));
    }

    @Override
    public void onCheckInFailed(CheckIn checkIn) {
        hideProgress();
        loading = false;
        showLoadFailDialog();
    }

    /**
     * Retry refetches the same range, and the neutral button opens the data roaming settings. The
     * negative button, cancelling and touching outside all go through onBackPressed, which closes
     * an open detail first or else leaves the activity.
     */
    public void showLoadFailDialog() {

            AlertDialog.Builder builder = new AlertDialog.Builder(DrinkGraphActivity.this);
            builder.setTitle(R.string.drink_graph_load_fail_title);
            builder.setMessage(R.string.drink_graph_load_fail_message);
            builder.setPositiveButton(R.string.drink_graph_load_fail_positive,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // try again
                            reloadGraph(DrinkGraphActivity.this);
                        }
                    }
            );
            builder.setNeutralButton(R.string.drink_graph_load_fail_neutral,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // view data roaming settings
                            Intent intent = new Intent(Intent.ACTION_MAIN, null);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Replaces the ACTION_MAIN given to the constructor. NEW_TASK starts
                            // the settings screen in its own task.
                            intent.setAction("android.settings.DATA_ROAMING_SETTINGS");
                            startActivity(intent);
                        }
                    }
            );
            builder.setNegativeButton(R.string.drink_graph_load_fail_negative,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            DrinkGraphActivity.this.onBackPressed();
                        }
                    }
            );
            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(true);
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    DrinkGraphActivity.this.onBackPressed();
                }
            });
            alert.show();
    }

    public void hideProgress () {
        RelativeLayout rp = (RelativeLayout) this.rootView;
        SpinnerUtil.hideSpinner(rp);
    }

    /**
     * Creates a 1x2000 bitmap holding the blood alcohol colour gradient,
     * used to look up the colour for a value on the axis.
     *
     * @return the gradient bitmap
     */
    public Bitmap createGradientBitmap () {
        int red = getResources().getColor(R.color.BACRed);
        int orange = getResources().getColor(R.color.BACOrange);
        int green = getResources().getColor(R.color.BACGreen);

        float h = 2000;
        // Runs bottom to top: red at the bottom row, orange 74% of the way up (row 520 of 2000),
        // green at the top row. CLAMP repeats the end colours beyond either end.
        Shader shader = new LinearGradient(0, h, 0, 0, new int[]{ red, orange, green }, new float[]{ 0, 0.74f, 1 }, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        Bitmap b = Bitmap.createBitmap(1, (int) h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawRect(0, h, 1, 0, paint);

        return b;
    }

    /**
     * Static, with the message and title in its arguments, so the system can recreate it (after a
     * rotation, say) with the no-argument constructor. Both cancel and OK leave through the
     * activity's onBackPressed.
     */
    @SuppressLint("ValidFragment")
    public static class ErrorDialogFragment extends DialogFragment {

        public String message;
        public String title;

        public ErrorDialogFragment () {
        }

        public ErrorDialogFragment (String message, String title) {
            Bundle args = new Bundle();
            args.putString("message", message);
            args.putString("title", title);
            setArguments(args);
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            getActivity().onBackPressed();
        }

        @Override
        public Dialog onCreateDialog (Bundle savedInstanceState) {
            message = getArguments().getString("message");
            title = getArguments().getString("title");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message).setTitle(title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    getActivity().onBackPressed();
                }
            });
            return builder.create();
        }
    }

    /**
     * Sets loading and shows the spinner. The result lands in this activity's onCheckInLoaded or
     * onCheckInFailed.
     */
    public final void fetchReadings() {
        // show progress
        loading = true;
        showProgress();
        CheckIn checkIn = new CheckIn(this);
        ReadingApi.getInstance().getReadingsBetween(startDate, endDate, checkIn);
    }

    /**
     * Titles the action bar with the start date only, as full weekday, full month name and day
     * number. A range crossing midnight therefore shows the earlier day. Does nothing before
     * startDate is set.
     */
    public void updateTitle() {

        // Update the title in the title bar to show the user which date is being displayed at the moment
        if (this.startDate != null) {

            SimpleDateFormat format;
            format = new SimpleDateFormat("EEEE, MMMM d");
            String date = format.format(startDate);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(date);
            }

        }
    }

    public void refreshAxes () {

        populateAxes();
    }

    public void showProgress () {
        RelativeLayout rp = (RelativeLayout) this.rootView;
        SpinnerUtil.showSpinner(rp);
    }

    /**
     * Closes an open reading detail view first, otherwise leaves the activity.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {

        // "Why this matters", opened over the reading detail, closes first.
        if (getFragmentManager().findFragmentByTag(WhyThisMattersFragment.class.getSimpleName()) != null) {
            getFragmentManager().popBackStack();
            return;
        }
        // If we have a reading open it's the one to be closed.
        if (this.readingsFragment != null) {
            // save any changes before closing reading view
            readingsFragment.saveReading(new CheckIn(new CheckInListener() {
                @Override
                public void onCheckInLoaded(CheckIn checkIn) {
                    // Closing only happens once the save succeeds. On a save error the detail
                    // stays open and back does nothing.
                    readingsFragment = null;
                    ActionBar ab = getActionBar();
                    if (ab != null) {
                        ab.setSubtitle(null);
                    }
                    if (graphContainer != null) {
                        graphContainer.setVisibility(View.GONE);
                    }
                    updateTitle();
                    // Return to the graph
                    ChartFragment chartFragment = (ChartFragment) graphPagerAdapter.getFragment(graphPager.getCurrentItem());
                    // Old points are cleared before the axes and chart style are reapplied and the
                    // readings are fetched again.
                    chartFragment.chartView.removeAllViewsInLayout();
                    refreshAxes();
                    chartFragment.applyChartStyle();
                    fetchReadings();  // get fresh data before displaying graph
                }

                @Override
                public void onCheckInFailed(CheckIn checkIn) {

                }
            }), true);

        } else { // If no reading is open then the activity returns to the normal base behavior
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        switch (item.getItemId()) {

            // If our user clicks the Home button, go back
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume () {
        super.onResume();
    }

    @Override
    public void onStart () {
        super.onStart();
        // Start flurry session
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        // Axes are rebuilt on every start, before any readings arrive.
        refreshAxes();
        // without cloud sharing show an error dialog instead of the graph
        if (Preferences.getInstance().hasKey("CLOUD_SHARING") && Preferences.getInstance().getBoolean("CLOUD_SHARING")) {
            // Without CLOUD_SHARING set to true (a log-in stores false for an account without
            // storage) no fetch happens. The error dialog's buttons leave the activity.
            fetchReadings();
        }
        else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ErrorDialogFragment errorDialog = new ErrorDialogFragment(getResources().getString(R.string.drink_graph_no_readings_message), getResources().getString(R.string.drink_graph_no_readings_title));
            errorDialog.show(ft, "");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the Flurry session opened in onStart.
        FlurryAgent.onEndSession(this);
    }


}
