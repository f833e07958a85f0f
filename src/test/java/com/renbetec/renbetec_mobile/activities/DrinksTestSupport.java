package com.renbetec.renbetec_mobile.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
    public void openMetadataPage() throws Exception {
        ConnectionState.getInstance().context = RuntimeEnvironment.getApplication();
        Preferences.getInstance().setBoolean("CLOUD_SHARING", true);
        reading = new Reading();
        ConnectionState.getInstance().reading = reading;
        beforePageOpens();
        host = Robolectric.setupActivity(FragmentActivity.class);
        page = new MetadataPageFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        idle();
    }

    /** Runs with the new reading in place, before the page opens on it. */
    protected void beforePageOpens() throws Exception {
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

    /** Starts the screen the way Android does, with its own copy of the intent. */
    protected static <T extends Activity> T open(Class<T> screen, IntentForResult started) {
        return Robolectric.buildActivity(screen, delivered(started.intent)).setup().get();
    }

    /** Hands a finished screen's result back to the activity that started it. */
    protected static void returnTo(Activity starter, IntentForResult started, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(starter).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                delivered(shadowOf(screen).getResultIntent()));
        idle();
    }

    protected void returnToPage(IntentForResult started, Activity screen) {
        returnTo(host, started, screen);
    }

    /** An intent as it arrives in another activity: parcelled, so its extras are copies. */
    protected static Intent delivered(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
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

    /**
     * FileProvider keeps, per authority, the storage folders it saw first, while each Robolectric
     * test gets folders of its own; a test handing out FileProvider Uris starts with that cache
     * empty.
     */
    protected static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    protected static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }
}
