/*
 * Checks that a phone with an anonymous storage account can give that account a name. The claim
 * screen is resolved from the manifest and shows the anonymous username. Finish opens the account
 * form flagged Complete. A mismatched confirmation is refused, and a matching save shows the
 * account screen under the new name. Throughout, ACCOUNT_ID stays the one created when storage was
 * turned on.
 */
package com.renbetec.renbetec_mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import app.drink.Preferences;

import com.renbetec.renbetec_mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClaimAccountActivityTest extends AccountTestSupport {

    @Test
    public void claimsTheAnonymousAccount() throws Exception {
        turnStorageOn();
        // Kept so the last assertion can prove that claiming renames the existing account rather
        // than creating a new one.
        String accountId = Preferences.getInstance().getString("ACCOUNT_ID");

        // Nothing in the app opens this screen; Android starts it from its manifest entry.
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent().setClassName(app, ClaimAccountActivity.class.getName());
        // resolveActivity returns null unless the manifest declares the screen, so this fails if
        // that entry is missing.
        assertNotNull(app.getPackageManager().resolveActivity(start, 0));
        ClaimAccountActivity claim = Robolectric.buildActivity(ClaimAccountActivity.class, start).setup().get();
        assertEquals(Preferences.getInstance().getString("ACCOUNT"),
                ((TextView) claim.findViewById(R.id.usernameTextView)).getText().toString());

        claim.onFinishClicked(null);
        Intent next = shadowOf(claim).getNextStartedActivity();
        assertEquals(AccountEditActivity.class.getName(), next.getComponent().getClassName());
        // The extra defaults to false here, so only an explicit true passes.
        assertTrue(next.getBooleanExtra("Complete", false));

        // The confirmation differs from the password only in the case of its last letter, and the
        // form must still treat that as a mismatch.
        AccountEditActivity edit = saveAccount("reader", "reader@example.com", "secret", "secreT");
        assertEquals(text(R.string.edit_password_mismatch_message), waitForDialog(null));
        assertNull(shadowOf(edit).peekNextStartedActivity());

        edit = saveAccount("reader", "reader@example.com", "secret", "secret");
        AccountActivity account = showAccount(edit);
        assertEquals("reader", ((TextView) account.findViewById(R.id.usernameTextView)).getText().toString());
        assertEquals("reader@example.com", ((TextView) account.findViewById(R.id.emailTextView)).getText().toString());
        assertEquals(accountId, Preferences.getInstance().getString("ACCOUNT_ID"));
    }
}
