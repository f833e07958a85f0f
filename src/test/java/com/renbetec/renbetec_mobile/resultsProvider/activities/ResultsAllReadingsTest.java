package com.renbetec.renbetec_mobile.resultsProvider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;

import app.drink.Reading;
import app.results.adapter.GroupedListAdapter;
import app.results.fragments.AllResultsFragment;
import app.results.list.ResultsSectionView;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.resultsProvider.views.AllResultsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The results screen's first page lists the server's readings by day, newest first, under the
 * tabs mine / mine verified / friends, 50 at a time as the list scrolls.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsAllReadingsTest extends ResultsTestSupport {

    @Test
    public void readingsByDayInTabsPagedFiftyAtATime() throws Exception {
        // 55 readings, one every 5 hours back from tonight 22:00: every 4th a friend's, every 3rd
        // unverified.
        List<Reading> posted = new ArrayList<Reading>();
        for (int i = 0; i < 55; i++) {
            posted.add(post(new Date(today(22).getTime() - i * 5 * 3600000L), 0.01f + 0.002f * i, 0f,
                    i % 4 != 3, i % 3 != 2, 0));
        }

        ResultsProviderActivity activity = openResults();
        ActionBar actionBar = activity.getActionBar();
        assertEquals(activity.getString(R.string.all_bac_results_title), actionBar.getTitle());
        final AllResultsFragment all = parent(activity).allResultsFragment;
        final AllResultsListView list = all.resultsListView;

        // the first page: the newest 50, own ones on the first tab, grouped by day
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(all.adapter).size() > 0;
            }
        });
        assertEquals(expected(posted.subList(0, 50), 0), rows(all.adapter));
        assertHeadersAreDays(all.adapter);
        ResultsSectionView first = (ResultsSectionView) all.adapter.getView(0, null, list);
        assertEquals(new SimpleDateFormat("EEEE").format(posted.get(0).date), first.dayOfWeekView.getText().toString());
        assertEquals(new SimpleDateFormat("MMMM d").format(posted.get(0).date), first.dateView.getText().toString());
        assertEquals("Loading...", all.footerView.titleView.getText().toString());

        // scrolled to its end, the list loads the next 50 (the last 5 here) and says so
        for (int k = 0; k < 100 && list.getLastVisiblePosition() < list.getCount() - 1; k++) {
            list.scrollListBy(list.getHeight());
            idle();
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(all.adapter).size() == expected(posted, 0).size();
            }
        });
        assertEquals(expected(posted, 0), rows(all.adapter));
        assertHeadersAreDays(all.adapter);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return all.footerView.titleView.getText().toString().equals("No More Readings To Load");
            }
        });

        // the tabs: own verified readings, then friends' readings
        all.tabHost.getTabWidget().getChildTabViewAt(1).performClick();
        idle();
        assertEquals(expected(posted, 1), rows(all.adapter));
        assertHeadersAreDays(all.adapter);
        all.tabHost.getTabWidget().getChildTabViewAt(2).performClick();
        idle();
        assertEquals(expected(posted, 2), rows(all.adapter));
        assertHeadersAreDays(all.adapter);
    }

    @Test
    public void scrollingOnWhileAPageLoadsSkipsNoPage() throws Exception {
        final List<Reading> posted = new ArrayList<Reading>();
        for (int i = 0; i < 155; i++) {
            posted.add(post(new Date(today(22).getTime() - i * 5 * 3600000L), 0.05f, 0f, true, true, 0));
        }
        final AllResultsFragment all = parent(openResults()).allResultsFragment;
        final AllResultsListView list = all.resultsListView;
        // the list keeps being scrolled on, a page arriving or not, until no more readings load
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int s = 0; s < 8; s++) {
                    list.scrollListBy(list.getHeight() / 4);
                }
                return all.footerView.titleView.getText().toString().equals("No More Readings To Load");
            }
        });
        assertEquals(expected(posted, 0), rows(all.adapter));
    }

    /** The readings a tab shows, newest first: 0 own, 1 own verified, 2 friends'. */
    private static List<String> expected(List<Reading> readings, int tab) {
        List<String> result = new ArrayList<String>();
        for (Reading r : readings) {
            if (tab == 0 ? r.mine : tab == 1 ? r.mine && r.verified : !r.mine) {
                result.add(describe(r));
            }
        }
        return result;
    }

    /** The list's reading rows in order, headers left out. */
    private static List<String> rows(GroupedListAdapter adapter) {
        List<String> result = new ArrayList<String>();
        for (int p = 0; p < adapter.getCount(); p++) {
            if (!adapter.isHeaderPosition(p)) {
                result.add(describe((Reading) adapter.getItem(p)));
            }
        }
        return result;
    }

    /** Every header opens a new day and every row under it is of that day. */
    private static void assertHeadersAreDays(GroupedListAdapter adapter) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String current = null;
        List<String> days = new ArrayList<String>();
        for (int p = 0; p < adapter.getCount(); p++) {
            if (adapter.isHeaderPosition(p)) {
                current = null;
                continue;
            }
            String d = day.format(((Reading) adapter.getItem(p)).date);
            if (current == null) {
                assertTrue(d + " twice", !days.contains(d));
                days.add(d);
                current = d;
            }
            assertEquals(current, d);
        }
    }

    private static String describe(Reading r) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(r.date) + " " + Math.round(r.bac * 1000);
    }
}
