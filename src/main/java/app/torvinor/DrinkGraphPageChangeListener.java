package app.torvinor;

import android.support.v4.view.ViewPager;

import com.renbetec.renbetec_mobile.activities.DrinkGraphActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DrinkGraphPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    public DrinkGraphPageChangeListener(DrinkGraphActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {

        Calendar calendar;
        SimpleDateFormat dateFormat;
        String dateString;

        ChartFragment chartFragment;

        // lastPosition holds the previously selected position. Moving to a lower page shifts both
        // dates back by pageLimit - stepSize hours, and a higher page shifts them forward. With
        // pageLimit 24 and stepSize 4, that is 20 hours. A jump of several pages still shifts only
        // once. The same position leaves the dates alone.
        if (this.activity.lastPosition > position) {
            calendar = Calendar.getInstance();
            calendar.setTime(this.activity.startDate);
            calendar.add(Calendar.HOUR_OF_DAY, -(this.activity.pageLimit - DrinkGraphActivity.stepSize));
            this.activity.startDate = calendar.getTime();
            calendar.setTime(this.activity.endDate);
            calendar.add(Calendar.HOUR_OF_DAY, -(this.activity.pageLimit - DrinkGraphActivity.stepSize));
            this.activity.endDate = calendar.getTime();

        } else if (this.activity.lastPosition < position) {
            calendar = Calendar.getInstance();
            calendar.setTime(this.activity.startDate);
            calendar.add(Calendar.HOUR_OF_DAY, this.activity.pageLimit - DrinkGraphActivity.stepSize);
            this.activity.startDate = calendar.getTime();
            calendar.setTime(this.activity.endDate);
            calendar.add(Calendar.HOUR_OF_DAY, this.activity.pageLimit - DrinkGraphActivity.stepSize);
            this.activity.endDate = calendar.getTime();

        }
        // The title is the full weekday name, full month name and day of month of startDate, in
        // the default locale.
        dateFormat = new SimpleDateFormat("EEEE, MMMM d");
        dateString = dateFormat.format(this.activity.startDate);
        this.activity.getActionBar().setTitle(dateString);

        // The current pager item must already have a ChartFragment.
        chartFragment = (ChartFragment) this.activity.graphPagerAdapter.getFragment(this.activity.graphPager.getCurrentItem());
        chartFragment.chartView.removeAllViewsInLayout();

        // This is updated only after the shift, so the next selection is compared with this page.
        this.activity.lastPosition = position;
        this.activity.refreshAxes();

        chartFragment.applyChartStyle();
        this.activity.fetchReadings();
    }

    public final DrinkGraphActivity activity;
}
