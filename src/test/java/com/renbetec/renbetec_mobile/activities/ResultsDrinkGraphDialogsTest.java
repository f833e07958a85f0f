/*
 * Checks the two dialogs of the drink graph activity under Robolectric. First, with cloud sharing
 * off, an activity that has been recreated still shows the no-readings message, and its OK button
 * finishes the activity. Second, with a server address that no longer answers, the load-failure
 * dialog appears; once the address again points at the working stub server, its Retry button loads
 * the chart. Both activities are built from the intent that dayGraph returns. The shared
 * Preferences singleton decides which case runs, so each setting must be made before its activity
 * is built.
 */
package com.renbetec.renbetec_mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import app.drink.Preferences;
import app.torvinor.ChartFragment;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.resultsProvider.activities.ResultsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The drink graph's dialogs: an account without cloud storage has no readings to show, and a
 * failed load offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsDrinkGraphDialogsTest extends ResultsTestSupport {

    @Test
    public void noCloudStorageThenLoadFailureWithRetry() throws Exception {
        // A reading exists on the server for today, so the first dialog comes from the sharing
        // preference rather than from an empty day.
        post(today(20), 0.08f, 0.06f, true, true, 0);

        // an account without cloud storage (a log-in stores false): nothing to show, OK leaves
        Preferences.getInstance().setBoolean("CLOUD_SHARING", false);
        // (a rotation keeps the dialog)
        DrinkGraphActivity graph = Robolectric.buildActivity(DrinkGraphActivity.class, dayGraph()).setup().recreate().get();
        // Runs the pending main-looper work so that the dialog posted by the recreated activity is
        // on screen before it is fetched.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(graph.getString(R.string.drink_graph_no_readings_message), shadowOf(dialog).getMessage().toString());
        // The positive button is the dialog's only way out here, and pressing it must end the
        // activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(graph.isFinishing());

        // with cloud storage but no connection: the load-failure dialog, whose Retry loads again
        Preferences.getInstance().setBoolean("CLOUD_SHARING", true);
        // Starting a stub server and stopping it at once leaves an address that no longer answers,
        // so the second activity's first load fails.
        StubServer gone = StubServer.start(0);
        Preferences.getInstance().setString("SERVER_URL", gone.url());
        gone.stop();
        final DrinkGraphActivity second = Robolectric.buildActivity(DrinkGraphActivity.class, dayGraph()).setup().get();
        // The isShowing and message checks keep the first activity's dismissed dialog from
        // satisfying the wait.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return latest != null && latest.isShowing()
                        && second.getString(R.string.drink_graph_load_fail_message).equals(shadowOf(latest).getMessage().toString());
            }
        });
        // The working server's address is restored before Retry, so the reload reaches the server
        // that holds the posted reading.
        Preferences.getInstance().setString("SERVER_URL", server.url());
        final AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A chart page with exactly one child matches the single posted reading, and
                // loading must be cleared so the check is not made mid-load.
                ChartFragment page = (ChartFragment) second.graphPagerAdapter.getFragment(second.graphPager.getCurrentItem());
                return !second.loading && page.chartView.getChildCount() == 1;
            }
        });
        // Retry must both dismiss the dialog and keep the activity alive, unlike OK in the first
        // case.
        assertFalse(failed.isShowing());
        assertFalse(second.isFinishing());
    }

    /** What a day header's graph image sends: today, first tab. */
    private static Intent dayGraph() {
        // Covers today(0) to one day later (86400000 ms), and tab index 0 selects the first tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrinkGraphActivity.class);
        intent.putExtra("startDate", today(0));
        intent.putExtra("endDate", new Date(today(0).getTime() + 86400000L));
        intent.putExtra("currentTab", 0);
        return intent;
    }
}
