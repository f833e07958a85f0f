/*
 * Lets the user edit the account's username, email and password and sends the changes to the
 * server. The form is prefilled from Preferences and checked locally in onSaveClicked. It is then
 * handed to AccountService with a CheckIn that calls back into this activity as its
 * CheckInListener. On failure a dialog chosen by HTTP status is shown; on success the returned
 * account is written to the default shared preferences and the user is taken to AccountActivity. A
 * spinner covers the form from when the request is sent until a callback hides it.
 */
package com.renbetec.renbetec_mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import app.bitmap.SpinnerUtil;
import app.drink.AccountService;
import app.drink.CheckIn;
import app.drink.CheckInListener;
import app.drink.ConnectionState;
import app.drink.Preferences;
import app.torvinor.PasswordEmptyDialogListener;
import app.torvinor.PasswordConfirmEmptyDialogListener;
import app.torvinor.PasswordMismatchDialogListener;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.views.AccountEditView;
import com.flurry.android.FlurryAgent;

import java.util.Hashtable;

public class AccountEditActivity extends Activity implements CheckInListener{

	public AccountEditView accountEditView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard from opening on its own when the form appears, even though it starts
		// with editable fields.
		this.getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		this.accountEditView = (AccountEditView) View.inflate(this, R.layout.activity_account_edit, null);
		this.setContentView(accountEditView);
				
		// The spinner starts hidden and is shown only while a request is out.
		SpinnerUtil.hideSpinner(accountEditView);

		EditText usernameText = (EditText) findViewById(R.id.usernameEdit);

		String account = Preferences.getInstance().getString("ACCOUNT");
		if (account != null) {
			usernameText.setText(account);
		}	
		
		EditText emailText = (EditText) findViewById(R.id.emailEdit);		
		
		// When no account email is stored, the address kept under WELCOME_EMAIL is offered
		// instead; with neither, the field starts empty.
		String email = app.drink.Preferences.getInstance().getString("EMAIL");
		
		if (email == null) {
			email = app.drink.Preferences.getInstance().getString("WELCOME_EMAIL");
		}
		
		if (email == null) {
			emailText.setText("");
		} else {
			emailText.setText(email);
		}

		EditText passwordText = (EditText) findViewById(R.id.pwEdit);
		EditText passwordConfirmText = (EditText) findViewById(R.id.pwConfirmEdit);
		// Both password fields keep the default typeface and are masked by
		// PasswordTransformationMethod, which draws each character as a dot.
		passwordText.setTypeface(Typeface.DEFAULT);
		passwordConfirmText.setTypeface(Typeface.DEFAULT);
		passwordText.setTransformationMethod(new PasswordTransformationMethod());
		passwordConfirmText.setTransformationMethod(new PasswordTransformationMethod());

	}

	/**
	 * Checks username, then email presence, then email format, then password, confirmation and
	 * match, stopping at the first failure. Each tap shows at most one dialog, and the request is
	 * sent only when every check passes.
	 */
	public void onSaveClicked(View view) {
		EditText usernameText = (EditText) findViewById(R.id.usernameEdit);
		String username = usernameText.getText().toString();

		if (username.length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
					.setMessage(R.string.edit_username_empty_message)
					.setTitle(R.string.edit_username_empty_title)
					.setPositiveButton(R.string.edit_username_empty_positive,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// User clicked OK button
								}
							});
			AlertDialog dialog = builder.create();
			dialog.show();
			return;
		}

		EditText emailText = (EditText) findViewById(R.id.emailEdit);
		String email = emailText.getText().toString();

		if (email.length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
					.setMessage(R.string.edit_email_empty_message)
					.setTitle(R.string.edit_email_empty_title)
					.setPositiveButton(R.string.edit_email_empty_positive,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// User clicked OK button
								}
							});
			AlertDialog dialog = builder.create();
			dialog.show();
			return;
		}

		// matches() needs the whole string to fit the address pattern, so a leading or trailing
		// space fails here, although the address is trimmed before sending.
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
					.setMessage(R.string.edit_email_invalid_message)
					.setTitle(R.string.edit_email_invalid_title)
					.setPositiveButton(R.string.edit_email_invalid_positive,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// User clicked OK button
								}
							});
			AlertDialog dialog = builder.create();
			dialog.show();
			return;
		}
		

		EditText passwordText = (EditText) findViewById(R.id.pwEdit);
		String password = passwordText.getText().toString();

		EditText passwordConfirmText = (EditText) findViewById(R.id.pwConfirmEdit);
		String passwordConfirm = passwordConfirmText.getText().toString();

		boolean passwordOk = true;

		// These three dialogs get listeners that take this activity, unlike the earlier ones whose
		// OK buttons do nothing beyond closing the dialog.
		if (password.length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
					.setMessage(R.string.edit_password_empty_message)
					.setTitle(R.string.edit_password_empty_title)
					.setPositiveButton(R.string.edit_password_empty_positive,
							new PasswordEmptyDialogListener(this));
			AlertDialog dialog = builder.create();
			dialog.show();
			passwordOk = false;
		} else if (passwordConfirm.length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
					.setMessage(R.string.edit_password_confirm_empty_message)
					.setTitle(R.string.edit_password_confirm_empty_title)
					.setPositiveButton(R.string.edit_password_confirm_empty_positive,
							new PasswordConfirmEmptyDialogListener(this));
			AlertDialog dialog = builder.create();
			dialog.show();
			passwordOk = false;
		} else if (!password.equals(passwordConfirm)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
					.setMessage(R.string.edit_password_mismatch_message)
					.setTitle(R.string.edit_password_mismatch_title)
					.setPositiveButton(R.string.edit_password_mismatch_positive,
							new PasswordMismatchDialogListener(this));
			AlertDialog dialog = builder.create();
			dialog.show();
			passwordOk = false;
		}

		if (!passwordOk) {
			return;
		}

		password = ((EditText) findViewById(R.id.pwEdit)).getText().toString();

		// show user the spinny
		SpinnerUtil.showSpinner(accountEditView);
		
		boolean hasApiAccess = false;
		
		Preferences preferences = Preferences.getInstance();
		// API access is sent as stored under API_ACCESS, or as false when that key is absent.
		if(preferences.hasKey("API_ACCESS")) {
			hasApiAccess = preferences.getBoolean("API_ACCESS");
		}

        // Cloud sharing is always sent as allowed from this screen.
        boolean allows_cloud = true;

		// and we send off...
		AccountService.getInstance().updateAccount(username.trim(),
				password, email.trim(), allows_cloud, hasApiAccess, new CheckIn(this));

	}

	@Override
	public void onCheckInFailed(final CheckIn checkIn) {
		// show alert box
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The status code in the reply picks the dialog. 409 means the username is taken, 404 is
		// shown as a network failure, and any other code gets a general failure message.
		if ((Integer) checkIn.getData().get("http_status_code") == 409) {
			builder
					.setMessage(R.string.edit_username_taken_message)
					.setTitle(R.string.edit_username_taken_title)
					.setPositiveButton(R.string.edit_username_taken_positive,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// User clicked OK button
								}
							});
		} else if ((Integer) checkIn.getData().get("http_status_code") == 404) {
            builder
                    .setMessage(R.string.edit_request_network_failure_message)
                    .setTitle(R.string.edit_request_network_failure_title)
                    .setPositiveButton(R.string.edit_request_network_failure_positive,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // User clicked OK button
                                }
                            });
        } else {
			builder
					.setMessage(R.string.data_storage_storage_failed_message)
					.setTitle(R.string.edit_request_failed_title)
					.setPositiveButton(R.string.edit_request_failed_positive,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// User clicked OK button
								}
							});
		}
		
		AlertDialog dialog = builder.create();
		dialog.show();

		// hide spinny
		SpinnerUtil.hideSpinner(accountEditView);
	}

	@Override
	public void onCheckInLoaded(final CheckIn checkIn) {

		// save defaults
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(ConnectionState.getInstance().context);
		SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
		
		// A raw Hashtable holding the server's reply; each value below is cast or turned into a
		// string according to its key.
		Hashtable data = checkIn.getData();
		
		// EMAIL is removed first so that a reply without an email leaves no earlier address
		// behind.
		prefsEditor.remove("EMAIL");
		if(data.containsKey("email")) {
			prefsEditor.putString("EMAIL", data.get("email")
                    .toString());
		}
		
		// username, allows_api, allows_cloud and resource_uri are read without a containsKey
		// check, so the reply must carry all of them.
		prefsEditor.putString("ACCOUNT", data.get("username")
                .toString());		
		
		prefsEditor.putBoolean("API_ACCESS", (Boolean) data.get("allows_api"));
        prefsEditor.putBoolean("CLOUD_SHARING", (Boolean) data.get("allows_cloud"));
		// An account created here has no ACCOUNT_ID yet; it is the last segment of resource_uri.
		String[] uriParts = data.get("resource_uri").toString().split("/");
		// split drops trailing empty strings, so a resource_uri of /account/42/ gives ["",
		// "account", "42"] and the stored id is 42.
		prefsEditor.putString("ACCOUNT_ID", uriParts[uriParts.length - 1]);
        
		// apply updates the in-memory values at once and writes to disk in the background.
		prefsEditor.apply();

		SpinnerUtil.hideSpinner(accountEditView);
		
		// close the window and return to the account window
		onBackPressed();
		
		// This activity has just been finished by onBackPressed. CLEAR_TOP closes any activities
		// above an existing AccountActivity in the task and brings that one forward instead of
		// stacking a second copy.
		Intent intent = new Intent(AccountEditActivity.this,
				AccountActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	public void onLoginClicked(View view) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home: // Respond to the action bar's Up/Home button
				// Up here behaves like Back and returns to whichever screen opened this one, not
				// to a declared parent.
				this.onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so each started period of this screen is one
		// analytics session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
