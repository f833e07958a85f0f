/*
 * Base class for the results-screen tests. Before each test it starts a StubServer on a free port,
 * points the SERVER_URL preference at it, sets the legal flag and a welcome email, then switches
 * cloud storage on and waits until CLOUD_SHARING is set. After each test it stops that server.
 * Subclasses seed readings with post and open the screen through HomeActivity's menu item. waitFor
 * and idle advance the main looper in small steps, so callbacks posted to the main thread get to
 * run while a condition is awaited.
 */
package com.renbetec.renbetec_mobile.resultsProvider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Looper;
import android.widget.Switch;

import app.drink.CheckIn;
import app.drink.CheckInListener;
import app.drink.ConnectionState;
import app.drink.PhotoItem;
import app.drink.Preferences;
import app.drink.Reading;
import app.drink.ReadingApi;
import app.metadata.ReadingDetailFragment;
import app.results.fragments.ResultsParentFragment;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.activities.DataStorageActivity;
import com.renbetec.renbetec_mobile.main.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The results screens' tests run against the server stand-in holding readings the app itself
 * posted (ReadingApi.postReading, as a saved reading detail does), under an account made by
 * turning cloud storage on in its screen.
 */
public abstract class ResultsTestSupport {

    /**
     * A fresh server is started for each test and stopped after it.
     */
    protected StubServer server;
    /**
     * The DataStorageActivity from setup is passed as the context of each posted reading and
     * reused by subclasses as a plain activity.
     */
    protected Activity poster;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; url() reports the address actually bound.
        server = StubServer.start(0);
        // ConnectionState needs a context before the app makes any request.
        ConnectionState.getInstance().context = RuntimeEnvironment.getApplication();
        Preferences.getInstance().setString("SERVER_URL", server.url());
        // The key is the resource id written as a decimal number, not the text of that string
        // resource.
        Preferences.getInstance().setBoolean(String.valueOf(R.string.legal_shared_preferences_key), true);
        Preferences.getInstance().setString("WELCOME_EMAIL", "a@b.example");

        final DataStorageActivity storage = Robolectric.setupActivity(DataStorageActivity.class);
        ((Switch) storage.findViewById(R.id.switch1)).setChecked(true);
        // Checking the switch only starts the change; the preference is set asynchronously, so the
        // test waits for it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Preferences.getInstance().getBoolean("CLOUD_SHARING");
            }
        });
        // poster is assigned only once cloud sharing is on, so every post goes out under the new
        // account.
        poster = storage;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // This allows up to 1000 rounds, each running due looper work and then sleeping 10 ms, so
        // a condition gets about ten seconds of real time.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        // Checking once more after the loop makes a timeout fail the test rather than fall through
        // silently.
        assertTrue(done.call());
    }

    /** Runs what the main looper has due, frames included (one frame's time passes). */
    protected static void idle() {
        // idleFor advances the looper clock by 17 ms, so messages delayed within one frame, such
        // as frame callbacks, also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    /** A reading the way the detail saves it; photos are small bitmaps uploaded after it. */
    protected Reading post(Date date, float bac, float guess, boolean mine, boolean verified, int photos)
            throws Exception {
        Reading reading = new Reading();
        reading.date = date;
        reading.bac = bac;
        reading.bacGuess = guess;
        reading.mine = mine;
        reading.verified = verified;
        reading.location = new Location("test");
        // Each photo is an 8 by 6 bitmap filled red, small enough to upload quickly.
        for (int i = 0; i < photos; i++) {
            Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            reading.photos.add(new PhotoItem(null, bitmap));
        }
        // done[0] marks success and done[1] failure. An array is used because the anonymous
        // listener can only capture final locals.
        final boolean[] done = new boolean[2];
        ReadingApi.getInstance().postReading(reading, new CheckIn(new CheckInListener() {
            public void onCheckInLoaded(CheckIn checkIn) {
                done[0] = true;
            }

            public void onCheckInFailed(CheckIn checkIn) {
                done[1] = true;
            }
        }), poster);
        // The wait ends on either callback, so a failed post ends it too.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0] || done[1];
            }
        });
        // A post that reached onCheckInFailed fails the calling test here.
        assertTrue(done[0]);
        return reading;
    }

    /** Today at the given hour, local time. */
    protected static Date today(int hour) {
        // The Calendar uses the default time zone. today(22) is tonight at 22:00:00.000, so
        // readings spaced in whole hours from it stay on exact hours.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** "Why this matters" opened from the detail, then Back: that page closes, the detail and its reading stay. */
    protected static void backOverWhyThisMatters(Activity activity, ReadingDetailFragment detail) {
        // The Why this matters page is opened by a click on the detail's link, which is then
        // followed by one idle.
        detail.contentLayout.findViewById(R.id.reading_detail_why_this_matters).performClick();
        idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("WhyThisMattersFragment"));
        activity.onBackPressed();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("WhyThisMattersFragment"));
        // Besides being resumed, the detail's reading must still be the one held by
        // ConnectionState after Back.
        assertTrue(detail.isResumed() && ConnectionState.getInstance().reading == detail.reading);
    }

    protected static ResultsParentFragment parent(ResultsProviderActivity activity) {
        // Returns null when the parent fragment has not been added under this tag.
        return (ResultsParentFragment) activity.getFragmentManager().findFragmentByTag("ResultsParentFragment");
    }

    /** Home's menu item opens the results screen. */
    protected static ResultsProviderActivity openResults() {
        return openResultsController().get();
    }

    protected static ActivityController<ResultsProviderActivity> openResultsController() {
        // setupActivity runs Home through create, start and resume before its menu item is
        // selected.
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        idle();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.home_results_item));
        // Robolectric records the started intent instead of launching it, so the test reads it
        // back here.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ResultsProviderActivity.class.getName(), next.getComponent().getClassName());
        // The results activity is built from Home's own intent, so it gets whatever extras Home
        // put there. setup() then drives it up to resume.
        ActivityController<ResultsProviderActivity> results = Robolectric.buildActivity(ResultsProviderActivity.class, next).setup();
        idle();
        return results;
    }
}
