/*
 * Opens the info list and taps each of its four rows, checking which screen each one starts. Each
 * screen is then built from the intent the list started. How It Works must load its HTML from the
 * app's assets, and that asset must exist. About must carry its links as URL spans in its text
 * views. Terms and Privacy must each start a view intent for their web page and finish at once.
 */
package com.renbetec.renbetec_mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetec.renbetec_mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each page of the info list, reached by tapping its row.
 */
@RunWith(RobolectricTestRunner.class)
public class PushInfoPagesTest {

    /**
     * Rebuilt before each test, so every test starts from a fresh list.
     */
    InfoActivity info;

    @Before
    public void open() {
        info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the list and builds the screen it starts. */
    <T extends Activity> T tap(int row, Class<T> expected) {
        ListView list = info.listView;
        // The row is the list's child at that index, which matches its position only while the
        // list is unscrolled.
        list.performItemClick(list.getChildAt(row), row, row);
        // Taking the started intent removes it, so each tap is checked on its own intent.
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T page = Robolectric.buildActivity(expected, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Collects the targets of the URL spans in the view's text, in the order getSpans returns
     * them. The result is empty when there are none, and there is a cast error if the text is not
     * spanned.
     */
    static String[] links(Activity page, int id) {
        TextView view = (TextView) page.findViewById(id);
        URLSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.getText().length(), URLSpan.class);
        String[] urls = new String[spans.length];
        for (int i = 0; i < spans.length; i++) {
            urls[i] = spans[i].getURL();
        }
        return urls;
    }

    @Test
    public void howItWorksShowsItsPage() throws Exception {
        HowItWorksActivity page = tap(0, HowItWorksActivity.class);
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertEquals("file:///android_asset/howitworks.html", shadowOf(web).getLastLoadedUrl());
        // Opening the asset fails with an IOException if the file the WebView loads is not
        // packaged.
        page.getAssets().open("howitworks.html").close();
    }

    @Test
    public void aboutLinksToWebsiteQuestionsAndEmail() {
        AboutRenbeTecActivity page = tap(1, AboutRenbeTecActivity.class);
        assertEquals("http://www.company.example", links(page, R.id.about_renbetec_website)[0]);
        assertEquals("mailto:support@company.example", links(page, R.id.about_renbetec_questions)[0]);
        String[] email = links(page, R.id.about_renbetec_email);
        // The email text may hold more than one link; the address is checked on the last.
        assertEquals("mailto:support@company.example", email[email.length - 1]);
    }

    @Test
    public void termsAndPrivacyOpenTheirPages() {
        TermsOfServiceActivity terms = tap(2, TermsOfServiceActivity.class);
        // Terms and Privacy only forward to a browser page and finish, so each is checked for a
        // view intent and for finishing.
        Intent view = shadowOf(terms).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.vendor.example/pages/terms-of-service.html", view.getDataString());
        assertTrue(terms.isFinishing());

        PrivacyPolicyActivity privacy = tap(3, PrivacyPolicyActivity.class);
        view = shadowOf(privacy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.company.example/pages/privacy-policy.html", view.getDataString());
        assertTrue(privacy.isFinishing());
    }
}
