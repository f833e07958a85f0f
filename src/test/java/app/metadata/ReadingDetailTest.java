/*
 * Walks the detail opened by takeReading through its pager under Robolectric. The home activity,
 * lifecycle controller, stub server and location constants come from ReadingTestSupport. Each step
 * switches page, idles the main looper and checks what that page's fragment shows, and steps that
 * depend on the network poll with waitFor. Further tests cover the location-settings offer on a
 * fresh install and reloading the histogram after the server could not be reached.
 */
package app.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.drink.Preferences;
import app.reading.capture.ReadingTestSupport;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.activities.DataStorageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * The detail of a reading just taken, page by page: result and sober-by time, its band's page, the weekday
 * histogram from the server, and the metadata page.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingDetailTest extends ReadingTestSupport {


    /**
     * The pager holds the detail's pages, and setCurrentItem on it is how each test moves between
     * them.
     */
    private static ViewPager pager(ReadingDetailFragment detail) {
        return (ViewPager) detail.getView().findViewById(R.id.reading_detail_view_pager);
    }

    @Test
    public void thePagesShowTheReading() throws Exception {
        ReadingDetailFragment detail = takeReading(0.05f);
        ViewPager pager = pager(detail);

        // Page 0: sober 0.05 / 0.015 hours after the reading, shown after a moment.
        MainResultPage result = (MainResultPage) detail.tabFragments.get(0);
        // Waits 1.7 seconds and idles so the delayed text has appeared. The alpha check below
        // confirms it is fully shown.
        waitAndIdle(1700);
        TextView soberBy = (TextView) result.getView().findViewById(R.id.main_result_page_sober_by_text_view);
        // The expected time takes the reading date cut to whole seconds and adds 0.05 / 0.015
        // hours. That is 3.33 hours, times 3600 gives 12000 seconds, added as milliseconds.
        Date sober = new Date(detail.reading.date.getTime() / 1000 * 1000 + (long) (0.05f / 0.015f * 3600) * 1000);
        assertEquals(home.getString(R.string.main_result_page_sober_by) + " "
                + new SimpleDateFormat("h:mma", Locale.getDefault()).format(sober), soberBy.getText().toString());
        assertEquals(1f, soberBy.getAlpha(), 0f);

        // Page 1: the page of the 0.03-0.06 band.
        pager.setCurrentItem(1);
        idle();
        FlavorTextPage flavor = (FlavorTextPage) detail.tabFragments.get(1);
        // The page loads a bundled HTML asset, and the shadow WebView records the URL instead of
        // rendering it.
        assertEquals("file:///android_asset/flavor_03_06.html", shadowOf(flavor.mWebView).getLastLoadedUrl());

        // Page 2: every user's readings on this weekday, from the server.
        pager.setCurrentItem(2);
        final HistogramPage histogram = (HistogramPage) detail.tabFragments.get(2);
        // The histogram comes from the stub server over the network, so the test polls until the
        // field is filled instead of idling once.
        waitFor(() -> histogram.histogramData != null);
        assertEquals(11, histogram.histogramData.size());
        assertEquals(View.GONE, histogram.spinner.getVisibility());
        String weekday = new SimpleDateFormat("EEEE", Locale.getDefault()).format(detail.reading.date);
        // The title must name the weekday of the reading, formatted in the default locale.
        assertTrue(((TextView) histogram.rootLayout.findViewById(R.id.histogram_page_title)).getText().toString().contains(weekday));

        // Page 3: the user's own reading, where the phone was, no drinks or note yet, and the offer to store data.
        pager.setCurrentItem(3);
        idle();
        MetadataPageFragment metadata = (MetadataPageFragment) detail.tabFragments.get(3);
        assertTrue(((RadioButton) metadata.rootView.findViewById(R.id.metadata_page_mine_radio_button)).isChecked());
        final GoogleMap[] map = new GoogleMap[1];
        // getMapAsync hands over the map through a callback. The array lets the lambda keep it,
        // and the idle that follows lets the callback run.
        metadata.mapFragment.getMapAsync(m -> map[0] = m);
        idle();
        LatLng here = map[0].getCameraPosition().target;
        assertEquals(LATITUDE, here.latitude, 1e-6);
        assertEquals(LONGITUDE, here.longitude, 1e-6);
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(LATITUDE, detail.reading.location.getLatitude(), 1e-6);
        // The no-location text stays empty because a location was found.
        assertEquals("", ((TextView) metadata.rootView.findViewById(R.id.metadata_page_no_location)).getText().toString());
        assertEquals("0 drinks", metadata.editDrinkButton.getText().toString());
        assertEquals(home.getString(R.string.metadata_note_button_initial),
                ((TextView) metadata.rootView.findViewById(R.id.metadata_page_edit_note_button)).getText().toString());
        assertEquals(View.VISIBLE, metadata.rootView.findViewById(R.id.metadata_page_store_data_overlay).getVisibility());
        // The shadow records the started intent instead of launching DataStorageActivity, so it
        // can be checked next.
        metadata.rootView.findViewById(R.id.metadata_page_store_data_button).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DataStorageActivity.class.getName(), next.getComponent().getClassName());

        // "Why this matters" opens its page over the detail.
        detail.getView().findViewById(R.id.reading_detail_why_this_matters).performClick();
        idle();
        // The page is looked up by tag in the activity's fragment manager, where it was added over
        // the detail.
        WhyThisMattersFragment why = (WhyThisMattersFragment) home.getFragmentManager().findFragmentByTag("WhyThisMattersFragment");
        assertNotNull(why);
        assertTrue(why.isVisible());
        assertEquals(home.getString(R.string.title_activity_why_this_matters), home.getActionBar().getTitle());

        // Back closes that page only; the reading stays open.
        home.onBackPressed();
        idle();
        assertNull(home.getFragmentManager().findFragmentByTag("WhyThisMattersFragment"));
        assertTrue(detail.isVisible());

        // Stopped, the detail and its pages keep no GPS updates; started again, they ask anew.
        LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // Records how many GPS listeners the running screens registered, so the count after
        // restart can be compared exactly.
        int asked = shadowOf(locations).getLocationUpdateListeners().size();
        // Pausing and stopping must unregister every one of them, leaving zero.
        controller.pause().stop();
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
        controller.start().resume();
        idle();
        assertEquals(asked, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void aFreshInstallOffersTheLocationSettingsUntilAnswered() throws Exception {
        // Removing the stored answer makes the app behave as on a fresh install. The key is the
        // resource id written as decimal text, not the string the resource holds.
        Preferences.getInstance().removeKey(String.valueOf(R.string.location_services_shared_preferences_key));
        ReadingDetailFragment detail = takeReading(0.05f);
        // The detail offers them; Back puts the offer away unanswered.
        DialogFragment offer = (DialogFragment) home.getFragmentManager().findFragmentByTag("RenbeTecDialog");
        // On opening, the detail's own location dialog is shown through the activity's fragment
        // manager.
        assertTrue(offer instanceof ReadingDetailFragment.LocationSettingsDialog);
        // Cancelling is what Back does to a dialog, and it leaves the question unanswered.
        offer.getDialog().cancel();
        idle();
        // The metadata page offers them again; Settings opens them.
        pager(detail).setCurrentItem(3);
        idle();
        // The second offer lives in the detail's child fragment manager, under the same tag.
        offer = (DialogFragment) detail.getChildFragmentManager().findFragmentByTag("RenbeTecDialog");
        ((AlertDialog) offer.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void aHistogramThatFailedToLoadCanBeLoadedAgain() throws Exception {
        ReadingDetailFragment detail = takeReading(0.05f);
        // Starting a stub server and stopping it at once leaves a URL that nothing listens on, so
        // histogram requests to it fail.
        StubServer down = StubServer.start(0);
        down.stop();
        Preferences.getInstance().setString("SERVER_URL", down.url());
        // Moving to page 1 is enough to load page 2's histogram, because the pager also creates
        // the page next to the one shown.
        pager(detail).setCurrentItem(1);
        idle();
        final HistogramPage histogram = (HistogramPage) detail.tabFragments.get(2);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.histogram_page_network_fail_message), shadowOf(failed).getMessage().toString());
        // Dismissing the failure with OK leaves the load button visible for a retry.
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        View load = histogram.rootLayout.findViewById(R.id.histogram_page_load_data_button);
        assertEquals(View.VISIBLE, load.getVisibility());

        // Failing again, the dialog put away with Back also leaves the retry offered.
        load.performClick();
        // The dialog is compared by identity with the first one, so only a new failure dialog ends
        // the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != failed);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertEquals(View.VISIBLE, load.getVisibility());

        // With the live stub server back, the retry succeeds, and the button then becomes
        // INVISIBLE rather than GONE.
        Preferences.getInstance().setString("SERVER_URL", server.url());
        load.performClick();
        waitFor(() -> histogram.histogramData != null);
        assertEquals(View.GONE, histogram.spinner.getVisibility());
        assertEquals(View.INVISIBLE, load.getVisibility());
    }
}
