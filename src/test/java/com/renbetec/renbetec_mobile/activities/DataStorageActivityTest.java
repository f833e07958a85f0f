/*
 * Exercises the storage screen's two switches against the server that AccountTestSupport starts.
 * The first test turns storage on with no account, which makes an anonymous user-prefixed account,
 * then turns sharing on. It then turns storage off through the confirm dialog: cancelling reverts
 * the switch, and confirming clears the account keys and disables sharing. The second test saves a
 * named account and turns its storage off, then logs in again. It checks that the screen starts
 * off and that turning storage on keeps the same account, name and email.
 */
package com.renbetec.renbetec_mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Switch;

import app.drink.Preferences;

import com.renbetec.renbetec_mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DataStorageActivityTest extends AccountTestSupport {

    /**
     * Shorthand for the Preferences singleton, which the polling Callables below read on every
     * pass.
     */
    private static Preferences prefs() {
        return Preferences.getInstance();
    }

    @Test
    public void storageOnSharingOnThenStorageOff() throws Exception {
        DataStorageActivity storage = turnStorageOn();
        final Switch store = (Switch) storage.findViewById(R.id.switch1);
        final Switch share = (Switch) storage.findViewById(R.id.switch2);
        // Sharing is enabled once storage is on; after storage is turned off, the test asserts it
        // is disabled again.
        assertTrue(share.isEnabled());
        assertTrue(prefs().getString("ACCOUNT").startsWith("user"));
        assertNotNull(prefs().getString("ACCOUNT_ID"));

        share.setChecked(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prefs().getBoolean("API_ACCESS");
            }
        });

        // Turning storage off asks first; "Keep On" puts the switch back and sends nothing.
        store.setChecked(false);
        // press idles the main looper after the click, so the switch and preference can be checked
        // at once without waitFor.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(store.isChecked());
        assertTrue(prefs().getBoolean("CLOUD_SHARING"));

        store.setChecked(false);
        press(DialogInterface.BUTTON_POSITIVE);
        // The removal of CLOUD_SHARING marks that the server has answered; the other keys are
        // checked only after it is gone.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !prefs().hasKey("CLOUD_SHARING");
            }
        });
        assertNull(prefs().getString("ACCOUNT_ID"));
        assertNull(prefs().getString("API_KEY"));
        assertFalse(prefs().hasKey("API_ACCESS"));
        assertFalse(share.isChecked());
        assertFalse(share.isEnabled());
    }

    @Test
    public void anAccountWithoutStorageShowsOffAndTurnsOnInPlace() throws Exception {
        saveAccount("dave", "dave@example.com", "pw", "pw");
        final String accountId = prefs().getString("ACCOUNT_ID");
        DataStorageActivity storage = Robolectric.setupActivity(DataStorageActivity.class);
        ((Switch) storage.findViewById(R.id.switch1)).setChecked(false);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !prefs().hasKey("CLOUD_SHARING");
            }
        });

        // Logging in again stores CLOUD_SHARING false: the screen shows storage off.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.usernameEditText, "dave");
        type(login, R.id.passwordEditText, "pw");
        login.loginClicked(null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // This waits for the key to be present rather than true, because this login stores
                // CLOUD_SHARING as false.
                return prefs().hasKey("CLOUD_SHARING");
            }
        });
        storage = Robolectric.setupActivity(DataStorageActivity.class);
        Switch store = (Switch) storage.findViewById(R.id.switch1);
        assertFalse(store.isChecked());

        // Turning it on keeps the same account.
        store.setChecked(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prefs().getBoolean("CLOUD_SHARING");
            }
        });
        // The same ACCOUNT_ID shows that turning storage back on reused the named account instead
        // of making an anonymous one.
        assertEquals(accountId, prefs().getString("ACCOUNT_ID"));
        assertEquals("dave", prefs().getString("ACCOUNT"));
        assertEquals("dave@example.com", prefs().getString("EMAIL"));
    }
}
