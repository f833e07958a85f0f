package com.renbetec.renbetec_mobile.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.drink.ConnectionState;
import app.drink.Preferences;
import app.drink.Reading;
import app.metadata.MetadataPageFragment;

import com.renbetec.renbetec_mobile.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The drink, note and photo screens are opened from a reading's metadata page, as the app does it:
 * the page sits in a FragmentActivity with the current reading in ConnectionState, its buttons
 * start the screens for a result, and the screens' results come back to the page.
 */
public abstract class DrinksTestSupport {

    protected Reading reading;
    protected FragmentActivity host;
    protected MetadataPageFragment page;

    @Before
    public void openMetadataPage() {
        ConnectionState.getInstance().context = RuntimeEnvironment.getApplication();
        Preferences.getInstance().setBoolean("CLOUD_SHARING", true);
        reading = new Reading();
        ConnectionState.getInstance().reading = reading;
        host = Robolectric.setupActivity(FragmentActivity.class);
        page = new MetadataPageFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the metadata page and returns the screen it started for a result. */
    protected IntentForResult tapOnPage(int id) {
        page.rootView.findViewById(id).performClick();
        idle();
        return shadowOf(host).getNextStartedActivityForResult();
    }

    /** Hands a finished screen's result back to the page that started it. */
    protected void returnToPage(IntentForResult started, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        idle();
    }

    protected String drinkButtonText() {
        return page.editDrinkButton.getText().toString();
    }

    protected static List<String> rows(ListView list, int textId) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return rows;
    }

    protected static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    protected static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }
}
