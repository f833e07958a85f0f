/*
 * Runs the account retrieval screen against a saved account: an unknown address brings up the
 * request-failed dialog and leaves the screen open, and a known address brings up the success
 * dialog, whose OK finishes the activity.
 */
package com.renbetec.renbetec_mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.renbetec.renbetec_mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetrieveAccountActivityTest extends AccountTestSupport {

    @Test
    public void unknownAddressThenKnownOne() throws Exception {
        saveAccount("carol", "carol@example.com", "pw", "pw");
        otherPhone();

        RetrieveAccountActivity retrieve = Robolectric.setupActivity(RetrieveAccountActivity.class);
        type(retrieve, R.id.emailEditText, "nobody@example.com");
        // retrieveClicked is called directly; it ignores its view argument here.
        retrieve.retrieveClicked(null);
        assertEquals(text(R.string.account_retrieve_request_failed_message), waitForDialog(null));
        AlertDialog failed = press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(retrieve.isFinishing());

        type(retrieve, R.id.emailEditText, "carol@example.com");
        retrieve.retrieveClicked(null);
        // The dismissed failure dialog is handed to the wait so that it does not answer for the
        // new one; the first wait got null, as there was no earlier dialog.
        assertEquals(text(R.string.account_retrieve_request_success_message), waitForDialog(failed));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(retrieve.isFinishing());
    }
}
