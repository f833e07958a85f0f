/*
 * Signs a user in. loginClicked sends the typed username and password to AccountService with a
 * CheckIn that reports back through onCheckInLoaded or onCheckInFailed. On success, fields of the
 * first account object in the response are written to the default shared preferences and
 * AccountActivity is started. On failure, a dialog is shown whose texts depend on whether the
 * status code is 404. A spinner shows while the request runs and each callback hides it.
 */
package com.renbetec.renbetec_mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import app.bitmap.SpinnerUtil;
import app.drink.AccountService;
import app.drink.CheckIn;
import app.drink.CheckInListener;
import app.drink.ConnectionState;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.views.LoginView;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends Activity implements CheckInListener {
	
    public LoginView loginView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        loginView = (LoginView) View.inflate(this, R.layout.activity_login, null );
        setContentView(loginView);
        
        // The layout's spinner starts hidden; only loginClicked shows it.
        SpinnerUtil.hideSpinner(loginView);
        
        // Asks for the soft keyboard to be shown as soon as the window opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

    	switch(item.getItemId()) {
	    	case android.R.id.home:
				// Up acts like Back here, returning to the screen below instead of a declared
				// parent.
				onBackPressed();
				return true;
    	}
    	
        return super.onOptionsItemSelected(item);
    }
    
    public void loginClicked(View button) {
    	
    	String username = ((EditText) findViewById(R.id.usernameEditText)).getText().toString();
    	String password = ((EditText) findViewById(R.id.passwordEditText)).getText().toString();
    	
    	// The spinner shown here is hidden by both onCheckInLoaded and onCheckInFailed.
    	SpinnerUtil.showSpinner(loginView);
    	AccountService.getInstance().login(username, password, new CheckIn(this));
    }
    
    public void retrieveClicked(View button) {
    	
    	// Opens the account retrieval form on top of this one.
    	Intent i = new Intent(this, RetrieveAccountActivity.class);
    	LoginActivity.this.startActivity(i);
    }

	@Override
	public void onCheckInLoaded(CheckIn checkIn) {
		
		// Settings go to the default shared preferences of the context held by ConnectionState.
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( ConnectionState.getInstance().context );
		SharedPreferences.Editor edit = settings.edit();
		
		Map<String, ?> data = checkIn.getData();
		// The response must hold a non-empty "objects" list of maps; only its first entry is read.
		List<HashMap<String,?>> objectArray = (List<HashMap<String,?>>)data.get("objects");
		HashMap<String, ?> accountMap = objectArray.get(0);
		
		String userString = (String) accountMap.get("user");
		// The account id is the last path segment of "user": "/api/v1/user/42/".split("/") drops
		// the trailing empty string and gives ["", "api", "v1", "user", "42"], so accountId is
		// "42".
		String urlComponents[] = userString.split("/");
		String accountId = urlComponents[urlComponents.length - 1];
		
		// EMAIL is removed first so that an address saved for an earlier account does not remain
		// when this response has no email key.
		edit.remove("EMAIL");
		if(accountMap.containsKey("email")) {
			Object email = accountMap.get("email");
			edit.putString("EMAIL", email.toString());
		}
		// Both flags are unboxed from Boolean, so the response must carry allows_cloud and
		// allows_api.
		boolean allows_cloud = (Boolean)accountMap.get("allows_cloud");
		edit.putBoolean("CLOUD_SHARING", allows_cloud);
		
		boolean allows_api = (Boolean)accountMap.get("allows_api");
		edit.putBoolean("API_ACCESS", allows_api);
		
		edit.putString("ACCOUNT_ID", accountId);
		// The response must also carry username, since toString is called on it.
		edit.putString("ACCOUNT", accountMap.get("username").toString());
		// apply updates the in-memory preferences at once and writes them to disk in the
		// background.
		edit.apply();
		
		SpinnerUtil.hideSpinner(loginView);
		
		// on success, bring up the AccountActivity, clearing anything above it
		
		Intent i = new Intent(this, AccountActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		LoginActivity.this.startActivity(i);
	}

	@Override
	public void onCheckInFailed(CheckIn checkIn) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The failure data must carry http_status_code, because the Integer is unboxed for the
		// comparison below.
		Integer httpStatusCode = (Integer)checkIn.getData().get("http_status_code");
		
		// 404 picks the network-failure texts and any other code the general login-failed texts;
		// in both cases the button only closes the dialog.
		if(httpStatusCode == 404) {
			builder.setMessage(R.string.login_failed_network_failure_message)
			.setTitle(R.string.login_failed_network_failure_title)
			.setPositiveButton(R.string.login_failed_network_failure_positive, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
		} else {
			builder.setMessage(R.string.login_failed_message)
			.setTitle(R.string.login_failed_title)
			.setPositiveButton(R.string.login_failed_positive, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
		}
	
		final AlertDialog dialog = builder.create();
		dialog.show();
		SpinnerUtil.hideSpinner(loginView);
	}
}
