/*
 * Drives the account form against the server that AccountTestSupport starts. An empty username is
 * refused with a dialog and opens no next screen. A valid save opens the account screen and stores
 * the account id and API key. A second install that first turns storage on cannot take the same
 * username and keeps its anonymous account name.
 */
package com.renbetec.renbetec_mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import app.drink.Preferences;

import com.renbetec.renbetec_mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountEditActivityTest extends AccountTestSupport {

    @Test
    public void createsAnAccountThenATakenNameIsRefused() throws Exception {
        AccountEditActivity edit = saveAccount("", "alice@example.com", "pw", "pw");
        // Passing null accepts any showing dialog, because none has appeared yet in this test.
        assertEquals(text(R.string.edit_username_empty_message), waitForDialog(null));
        assertNull(shadowOf(edit).peekNextStartedActivity());

        // saveAccount sets up a new form each time, so the refused screen above plays no part
        // here.
        edit = saveAccount("alice", "alice@example.com", "pw", "pw");
        AccountActivity account = showAccount(edit);
        assertEquals("alice", ((TextView) account.findViewById(R.id.usernameTextView)).getText().toString());
        assertEquals("alice@example.com", ((TextView) account.findViewById(R.id.emailTextView)).getText().toString());
        assertNotNull(Preferences.getInstance().getString("ACCOUNT_ID"));
        assertNotNull(Preferences.getInstance().getString("API_KEY"));

        // Another phone turns storage on and tries to claim its anonymous account under the same name.
        otherPhone();
        turnStorageOn();
        // The anonymous name is read before the refused save, so the last assertion can show that
        // the refusal left ACCOUNT unchanged.
        String anonymous = Preferences.getInstance().getString("ACCOUNT");
        edit = saveAccount("alice", "other@example.com", "pw2", "pw2");
        // The latest dialog is read directly, because saveAccount already waited for a dialog
        // newer than the one showing before the save.
        assertEquals(text(R.string.edit_username_taken_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(edit).peekNextStartedActivity());
        assertEquals(anonymous, Preferences.getInstance().getString("ACCOUNT"));
    }
}
