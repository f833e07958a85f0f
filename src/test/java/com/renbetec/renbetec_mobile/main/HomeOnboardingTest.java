/*
 * Runs the first start of HomeActivity with no onboarding values stored: the legal fragment is
 * shown first, accepting it leads to the welcome fragment, and that fragment's done button is
 * enabled only for a valid email address. Once done, the root frame is empty and the mode chooser
 * is usable. A second activity built afterwards skips onboarding, because the answers persist in
 * shared preferences.
 */
package com.renbetec.renbetec_mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.widget.EditText;

import app.drink.ConnectionState;
import com.renbetec.renbetec_mobile.R;
import app.home.onboarding.LegalFragment;
import app.home.onboarding.WelcomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeOnboardingTest {

    private Fragment shown(HomeActivity activity) {
        // Returns the onboarding fragment currently in the root frame, or null once onboarding is
        // over.
        return activity.getFragmentManager().findFragmentById(R.id.root_frame_id);
    }

    @Test
    public void legalThenWelcomeThenModeChooser() {
        HomeConnectionTest.grantScanPermissions();
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        LegalFragment legal = (LegalFragment) shown(activity);
        legal.acceptButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        WelcomeFragment welcome = (WelcomeFragment) shown(activity);
        EditText email = welcome.emailField;
        email.setText("not an address");
        // Text that is not a valid address leaves the done button disabled, so onboarding cannot
        // finish without one.
        assertFalse(welcome.doneButton.isEnabled());
        email.setText("reader@example.com");
        assertTrue(welcome.doneButton.isEnabled());
        welcome.doneButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shown(activity));
        // Shows that the mode chooser's adapter is in place once onboarding ends; page 501 is then
        // tapped, which turns on guest mode.
        assertEquals(1000, activity.modePager.getAdapter().getCount());
        activity.modePager.setCurrentItem(501);
        shadowOf(Looper.getMainLooper()).idle();
        activity.modeClickListener.onClick(activity.modePager);
        assertTrue(ConnectionState.getInstance().guestMode);

        // Done once, the onboarding does not come back.
        HomeActivity again = Robolectric.setupActivity(HomeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(again));
        assertNotNull(again.modePager.getAdapter());
    }
}
