/*
 * Logs in through the login screen against an account saved first. A wrong password must bring up
 * the login-failed message. The right password must lead the screen to start another activity and
 * leave the saved account id, cloud sharing on and an API key in the preferences, with the account
 * screen showing the username and email. A second test points the server at an address where
 * nothing answers and expects the network-failure message instead.
 */
package com.renbetec.renbetec_mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import app.drink.Preferences;

import com.renbetec.renbetec_mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AccountTestSupport {

    @Test
    public void wrongPasswordThenLogIn() throws Exception {
        saveAccount("bob", "bob@example.com", "hunter2", "hunter2");
        // Kept so that the id stored after logging in can be checked against the one the account
        // had when it was saved.
        String accountId = Preferences.getInstance().getString("ACCOUNT_ID");
        otherPhone();

        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.usernameEditText, "bob");
        type(login, R.id.passwordEditText, "hunter3");
        // The click handler is called directly, with no view.
        login.loginClicked(null);
        assertEquals(text(R.string.login_failed_message), waitForDialog(null));

        type(login, R.id.passwordEditText, "hunter2");
        login.loginClicked(null);
        // Success shows only as the login screen starting another activity, which happens some
        // time after the click, so the test waits for it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        assertEquals(accountId, Preferences.getInstance().getString("ACCOUNT_ID"));
        assertTrue(Preferences.getInstance().getBoolean("CLOUD_SHARING"));
        assertNotNull(Preferences.getInstance().getString("API_KEY"));
        AccountActivity account = showAccount(login);
        assertEquals("bob", ((TextView) account.findViewById(R.id.usernameTextView)).getText().toString());
        assertEquals("bob@example.com", ((TextView) account.findViewById(R.id.emailTextView)).getText().toString());
    }

    @Test
    public void noServerShowsTheNetworkFailure() throws Exception {
        // Port 1 on the loopback address, where no server is expected to accept a connection.
        Preferences.getInstance().setString("SERVER_URL", "http://127.0.0.1:1");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.usernameEditText, "bob");
        type(login, R.id.passwordEditText, "hunter2");
        login.loginClicked(null);
        assertEquals(text(R.string.login_failed_network_failure_message), waitForDialog(null));
    }
}
