/*
 * Tests opening a reading from the results list. The first test clicks a row with two photos,
 * waits for the detail fragment, edits it, and presses Back to see the reloaded list show the
 * change. The second test clicks a row whose photo is still downloading, then leaves the screen:
 * once for good and once to the background. Both tests find the detail fragment by its tag. Row
 * positions count the day header, and in the second test an added header view, ahead of the
 * readings.
 */
package com.renbetec.renbetec_mobile.resultsProvider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import app.drink.PhotoItem;
import app.drink.Reading;
import app.drink.ReadingApi;
import app.metadata.ReadingDetailFragment;
import app.results.fragments.AllResultsFragment;
import app.results.list.ResultsItemView;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.resultsProvider.views.AllResultsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * A row of the results list opens that reading's detail once its photos are downloaded; Back
 * closes a page opened over it first, then saves the reading and returns to the list, reloaded
 * from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsOpenReadingTest extends ResultsTestSupport {

    @Test
    public void rowOpensDetailWithPhotosAndBackSavesAndRefreshes() throws Exception {
        // Three own verified readings fall on one day, newest first, and only the 20:00 one has
        // photos (two).
        post(today(21), 0.031f, 0.02f, true, true, 0);
        post(today(20), 0.064f, 0.05f, true, true, 2);
        post(today(19), 0.097f, 0.08f, true, true, 0);

        final ResultsProviderActivity activity = openResults();
        final AllResultsFragment all = parent(activity).allResultsFragment;
        final AllResultsListView list = all.resultsListView;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Four children are the day header plus the three rows.
                return list.getChildCount() >= 4;
            }
        });

        // the second row (under the day's header) is the reading with two photos
        final int position = 2;
        // Position 0 is the header and position 1 the 21:00 reading, so position 2 is the 20:00
        // reading.
        assertEquals(0.064f, ((Reading) all.adapter.getItem(position)).bac, 1e-6f);
        // The child index matches the adapter position because the list is unscrolled and has no
        // header views of its own.
        list.performItemClick(list.getChildAt(position), position, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return detail(activity) != null && detail(activity).isResumed();
            }
        });
        ReadingDetailFragment detail = detail(activity);
        assertEquals(0.064f, detail.reading.bac, 1e-6f);
        assertEquals(2, detail.reading.photos.size());
        for (PhotoItem photo : detail.reading.photos) {
            assertNotNull(photo.image);
        }
        // The progress spinner is gone once the detail has opened with its photos.
        assertNull(activity.parentLayout.findViewById(R.id.spinnerProgress));

        // unverified in the detail, "Why this matters" and Back to the detail, then Back
        backOverWhyThisMatters(activity, detail);
        // Clearing this switch is what makes the saved reading unverified in the row checked
        // below.
        Switch waited = (Switch) detail.contentLayout.findViewById(R.id.reading_detail_did_you_wait_switch);
        waited.setChecked(false);
        // With no page left over the detail, Back saves the reading and returns to the list.
        activity.onBackPressed();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // All three conditions must hold: the detail is gone, the list is refilled, and
                // the row at position 2 shows the change read back from the server.
                return detail(activity) == null && list.getChildCount() >= 4
                        && !((Reading) all.adapter.getItem(position)).verified;
            }
        });
        ResultsItemView row = (ResultsItemView) list.getChildAt(position);
        // The row text is the verification word followed by the photo count and the plural label.
        assertEquals("unverified, 2 " + activity.getString(R.string.all_bac_photos_label_plural), row.detailView.getText().toString());
        assertTrue(activity.getActionBar().isShowing());
        assertEquals(activity.getString(R.string.all_bac_results_title), activity.getActionBar().getTitle());
    }

    @Test
    public void rowUnderAHeaderViewOpensItsReadingAndLeavingBeforeItsPhotosArrive() throws Exception {
        // The 21:00 reading, the newest and so the first row, carries one photo; the 20:00 reading
        // has none.
        post(today(21), 0.031f, 0.02f, true, true, 1);
        post(today(20), 0.064f, 0.05f, true, true, 0);
        // the screen is left for good (Back), then for a while (Home), before the photo arrives
        for (boolean home : new boolean[]{false, true}) {
            ActivityController<ResultsProviderActivity> results = openResultsController();
            ResultsProviderActivity activity = results.get();
            final AllResultsListView list = parent(activity).allResultsFragment.resultsListView;
            // The added view sits above the day header, so the first reading moves to position 2.
            list.addHeaderView(new View(activity));
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getChildCount() >= 4;
                }
            });
            // below the added view and the day's header, the first row is the reading with a photo
            list.performItemClick(list.getChildAt(2), 2, 0);
            // Right after the click, the spinner shows and no detail exists, because the photo is
            // still downloading.
            assertNotNull(activity.parentLayout.findViewById(R.id.spinnerProgress));
            assertNull(detail(activity));
            if (home) {
                // Saving the instance state before stop matches a trip to Home, where the activity
                // is not destroyed.
                results.pause().saveInstanceState(new Bundle()).stop();
            } else {
                activity.onBackPressed();
                results.pause().stop().destroy();
            }
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The download is left to finish while the activity is stopped or destroyed.
                    return ReadingApi.getInstance().pendingDownloads == 0;
                }
            });
            if (home) {
                // After returning from Home, the detail for the clicked reading is open and holds
                // the downloaded photo.
                results.restart().start().resume();
                idle();
                assertEquals(0.031f, detail(activity).reading.bac, 1e-6f);
                assertNotNull(detail(activity).reading.photos.get(0).image);
            }
        }
    }

    /**
     * Returns null while no detail fragment is added.
     */
    private static ReadingDetailFragment detail(ResultsProviderActivity activity) {
        return (ReadingDetailFragment) activity.getFragmentManager().findFragmentByTag("ReadingDetailFragment");
    }
}
