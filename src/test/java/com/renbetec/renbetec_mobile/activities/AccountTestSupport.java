package com.renbetec.renbetec_mobile.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Switch;

import app.drink.ConnectionState;
import app.drink.Preferences;

import com.renbetec.renbetec_mobile.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The account screens' tests run against the server stand-in, started in-process on a free port and
 * named by the SERVER_URL setting. loopj answers on its own threads and posts the result to the main
 * looper, so waitFor idles the looper until the screen has its answer.
 */
public abstract class AccountTestSupport {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        ConnectionState.getInstance().context = RuntimeEnvironment.getApplication();
        Preferences.getInstance().setString("SERVER_URL", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** Waits for a dialog newer than the one given (null: any dialog) and returns its message. */
    protected static String waitForDialog(final AlertDialog previous) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return latest != null && latest != previous && latest.isShowing();
            }
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Presses a button of the latest dialog; the dialog hands the press on through the looper. */
    protected static AlertDialog press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    protected static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Fills the account form and saves; returns the screen after the server answered. */
    protected static AccountEditActivity saveAccount(String username, String email, String password,
                                                      String confirm) throws Exception {
        final AccountEditActivity edit = Robolectric.setupActivity(AccountEditActivity.class);
        type(edit, R.id.usernameEdit, username);
        type(edit, R.id.emailEdit, email);
        type(edit, R.id.pwEdit, password);
        type(edit, R.id.pwConfirmEdit, confirm);
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        edit.onSaveClicked(null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(edit).peekNextStartedActivity() != null
                        || ShadowAlertDialog.getLatestAlertDialog() != before;
            }
        });
        return edit;
    }

    /** Turns cloud storage on in its screen; with no account the server makes an anonymous one. */
    protected static DataStorageActivity turnStorageOn() throws Exception {
        DataStorageActivity storage = Robolectric.setupActivity(DataStorageActivity.class);
        ((Switch) storage.findViewById(R.id.switch1)).setChecked(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Preferences.getInstance().getBoolean("CLOUD_SHARING");
            }
        });
        return storage;
    }

    /** A fresh install on another phone: no preferences but the server's address. */
    protected void otherPhone() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        Preferences.getInstance().setString("SERVER_URL", server.url());
    }

    protected static AccountActivity showAccount(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().equals(AccountActivity.class.getName()));
        return Robolectric.buildActivity(AccountActivity.class, next).setup().get();
    }
}
