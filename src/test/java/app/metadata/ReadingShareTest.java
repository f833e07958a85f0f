/*
 * Tests sharing from the detail's action bar with cloud storage on. The share item saves the
 * reading and then opens a chooser whose text holds the link of the saved reading. The Facebook
 * item opens ShareFragment, whose button posts a story through WebDialog. Links are built from the
 * slug the stub server assigned, read back through ReadingSaveTest.serverReadings.
 */
package app.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import java.util.List;

import app.reading.capture.ReadingTestSupport;
import app.share.facebook.ShareFragment;
import com.facebook.widget.WebDialog;
import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.activities.EditNoteActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/**
 * The metadata page of a reading, with cloud storage on, offers to share it: by mail or message with its link, or
 * on Facebook. Sharing saves the reading first; a later change is saved again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingShareTest extends ReadingTestSupport {

    /**
     * Every test starts with storage on and a server account, so the share can save the reading
     * and get its slug.
     */
    @Before
    public void storageOn() throws Exception {
        ReadingSaveTest.turnStorageOn();
    }


    /** Page 3 of the detail, then the item of the action bar with the given id (the share item has none). */
    private void pressMenuItem(ReadingDetailFragment detail, int id) {
        ((ViewPager) detail.getView().findViewById(R.id.reading_detail_view_pager)).setCurrentItem(3);
        idle();
        Menu menu = shadowOf(home).getOptionsMenu();
        // Runs the menu item's handler as a tap would, and id 0 reaches the share item.
        menu.performIdentifierAction(id, 0);
    }

    /**
     * Builds the public link from the slug of the one reading on the server. Asserting a single
     * reading ties the link to this test's own save.
     */
    private String readingUrl() throws Exception {
        JSONArray saved = ReadingSaveTest.serverReadings(server);
        assertEquals(1, saved.length());
        return home.getString(R.string.renbetec_reading_url, saved.getJSONObject(0).getString("slug"));
    }

    @Test
    public void shareOffersTheReadingsLinkAndALaterChangeIsSavedAgain() throws Exception {
        // Registers a messaging app for plain-text sends, so the package manager resolves one and
        // it can appear as an initial intent of the chooser.
        ResolveInfo messaging = new ResolveInfo();
        messaging.activityInfo = new ActivityInfo();
        messaging.activityInfo.packageName = "com.android.messaging";
        messaging.activityInfo.name = "com.android.messaging.ShareActivity";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messaging);

        ReadingDetailFragment detail = takeReading(0.05f);
        pressMenuItem(detail, 0);
        assertEquals(home.getString(R.string.reading_detail_share_title), shadowOf(home).getOptionsMenu().findItem(0).getTitle());
        // The chooser is started only after the save returns, so the test polls for the started
        // activity.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The BAC 0.05 appears with three decimals, as 0.050, followed by the saved reading's
        // link.
        String text = "My BAC reading: 0.050. See it here: " + readingUrl();
        assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        Parcelable[] messages = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // One initial intent, matching the one messaging app registered above, and it carries the
        // same text.
        assertEquals(1, messages.length);
        assertEquals(text, ((Intent) messages[0]).getStringExtra(Intent.EXTRA_TEXT));

        // The note is changed after sharing; Back saves the same reading again.
        MetadataPageFragment metadata = (MetadataPageFragment) detail.tabFragments.get(3);
        metadata.rootView.findViewById(R.id.metadata_page_edit_note_button).performClick();
        Intent note = shadowOf(home).getNextStartedActivity();
        assertEquals(EditNoteActivity.class.getName(), note.getComponent().getClassName());
        shadowOf(home).receiveResult(note, Activity.RESULT_OK, new Intent().putExtra("EditNote.return", "Geteilt – 5 € Zeche"));
        home.onBackPressed();
        // Waiting for the detail to close lets the second save finish before the server is read.
        waitFor(() -> home.getFragmentManager().findFragmentByTag("ReadingDetailFragment") == null);
        JSONArray saved = ReadingSaveTest.serverReadings(server);
        // Still one reading, now with the new note, so the later save updated the shared reading
        // rather than adding another.
        assertEquals(1, saved.length());
        assertEquals("Geteilt – 5 € Zeche", saved.getJSONObject(0).getString("note"));
    }

    @Test
    public void facebookPostsTheReadingShown() throws Exception {
        ReadingDetailFragment detail = takeReading(0.05f);
        pressMenuItem(detail, R.id.reading_detail_facebook_item);
        // ShareFragment is found through the support fragment manager, not the platform one that
        // holds the detail.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("ShareFragment") != null);
        ShareFragment share = (ShareFragment) home.getSupportFragmentManager().findFragmentByTag("ShareFragment");
        assertTrue(share.isVisible());

        // Not signed in yet: the tap signs in, asks leave to post, then posts.
        int before = WebDialog.getPostedStories().size();
        share.publishButton.performClick();
        waitFor(() -> WebDialog.getPostedStories().size() > before);
        List<Bundle> posted = WebDialog.getPostedStories();
        Bundle story = posted.get(posted.size() - 1);
        // The story links to the same page address that the share text uses.
        assertEquals(readingUrl(), story.getString("link"));
        assertEquals("My BAC: 0.050%", story.getString("name"));
        idle();
        // Once posting finishes, a toast starting with "Posted story" is shown.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Posted story"));

        // A second post still gives the reading's BAC.
        share.publishButton.performClick();
        waitFor(() -> WebDialog.getPostedStories().size() > before + 1);
        // Index before + 1 is this test's second post, and its name still carries the reading's
        // BAC.
        assertEquals("My BAC: 0.050%", WebDialog.getPostedStories().get(before + 1).getString("name"));
        idle();
    }
}
