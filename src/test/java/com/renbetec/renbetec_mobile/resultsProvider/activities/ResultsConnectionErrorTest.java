/*
 * Tests the results screen's connection-error dialog against a StubServer whose port has been
 * closed. The SERVER_URL preference is pointed at the dead address, the screen is opened through
 * ResultsTestSupport, and the test waits for the activity's dialog. Before each dialog button is
 * pressed, the preference is set back to the live server so the reloads it starts can succeed. The
 * test reads the activity's dialog field, the parent fragment's child fragments and the verified
 * page's curve layout directly, so it depends on those members.
 */
package com.renbetec.renbetec_mobile.resultsProvider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import app.drink.Preferences;
import app.results.fragments.ResultsParentFragment;

import com.renbetec.renbetec_mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * When the results cannot be loaded the screen shows one connection-error dialog; Retry loads
 * every page again, the other button leaves the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsConnectionErrorTest extends ResultsTestSupport {

    @Test
    public void oneDialogRetryLoadsAgainCancelLeaves() throws Exception {
        // Both readings are posted while the live server from setup still answers: an own verified
        // one at 20:00 and a friend's at 19:00. These are what Retry must later load.
        post(today(20), 0.05f, 0.04f, true, true, 0);
        post(today(19), 0.13f, 0.04f, false, true, 0);
        // Starting a server on port 0 and stopping it at once leaves a URL where nothing listens,
        // so every request the screen makes fails.
        StubServer gone = StubServer.start(0);
        final String deadUrl = gone.url();
        gone.stop();
        Preferences.getInstance().setString("SERVER_URL", deadUrl);

        // The controller is kept so the lifecycle can be driven again in the loop below.
        ActivityController<ResultsProviderActivity> controller = openResultsController();
        final ResultsProviderActivity activity = controller.get();
        final ResultsParentFragment parent = parent(activity);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.dialog != null && activity.dialog.isShowing();
            }
        });
        // the verified page's three histograms fail too: still one dialog
        ((ViewPager) activity.findViewById(R.id.results_parent_view_pager_id)).setCurrentItem(2);
        idle();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return parent.verifiedFragment != null;
            }
        });
        // waitFor returns as soon as the fragment exists. The fixed pause and idle give its
        // histogram requests time to fail, so any second dialog would already be counted.
        Thread.sleep(500);
        idle();
        // getShownDialogs holds every dialog shown in this run, so exactly one means the later
        // failures reused the first dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(activity.getString(R.string.internet_connection_issue_title), shadowOf(activity.dialog).getTitle());

        // the network is back: Retry
        Preferences.getInstance().setString("SERVER_URL", server.url());
        activity.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The first tab lists only own readings, so a count of 2 is one day header plus
                // the single own reading.
                return parent.allResultsFragment.adapter.getCount() == 2
                        && parent.verifiedFragment.myResultsCounts != null
                        && parent.verifiedFragment.friendsResultsCounts != null
                        && parent.verifiedFragment.worldHistogram != null;
            }
        });
        assertFalse(activity.dialog.isShowing());
        // Each histogram holds exactly one reading: the own 0.05 one among mine and the friend's
        // 0.13 one among friends'.
        assertEquals(Integer.valueOf(1), parent.verifiedFragment.myResultsCounts.get(2));
        assertEquals(Integer.valueOf(1), parent.verifiedFragment.friendsResultsCounts.get(6));

        // gone again when the screen comes back: the same dialog, whose Retry draws one world
        // curve in place of the old, and whose other button (the next time) leaves
        final ViewGroup curves = parent.verifiedFragment.histogram.graphForegroundLayout;
        // The current curve is kept so the wait below can tell when a new one has been drawn.
        final View oldCurve = curves.getChildAt(0);
        // The first pass presses Retry; the second presses the negative button, which must finish
        // the activity.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            Preferences.getInstance().setString("SERVER_URL", deadUrl);
            // Stopping and restarting makes the screen load again with the dead URL, so the dialog
            // comes back.
            controller.pause().stop().restart().start().resume();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return activity.dialog.isShowing();
                }
            });
            // The latest dialog is the same instance as before, so no new dialog was created.
            assertTrue(ShadowDialog.getLatestDialog() == activity.dialog);
            Preferences.getInstance().setString("SERVER_URL", server.url());
            activity.dialog.getButton(button).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // On the second pass the curve drawn after the first Retry already differs
                    // from oldCurve, so this wait passes at once.
                    return curves.getChildAt(curves.getChildCount() - 1) != oldCurve;
                }
            });
            // A single child means the new curve replaced the old one instead of being stacked
            // over it.
            assertEquals(1, curves.getChildCount());
        }
        idle();
        assertTrue(activity.isFinishing());
    }
}
