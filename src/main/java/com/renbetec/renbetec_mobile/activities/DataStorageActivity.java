/*
 * Runs a settings screen with two switches: the first turns account storage on or off, and the
 * second turns sharing on or off and only works while storage is on. onCreate restores both
 * switches from Preferences and only then attaches listeners. Each toggle builds a CheckIn that
 * holds either a CLOUD_STORAGE or an API entry and passes it to AccountService. onCheckInLoaded
 * and onCheckInFailed pick the follow-up step by which of those two keys the CheckIn holds. The
 * shared suppressListeners flag is raised around every switch change made in code, so those
 * changes do not start new requests.
 */
package com.renbetec.renbetec_mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.Switch;

import app.torvinor.DataStorageSwitchOnClickListener;
import app.torvinor.DataStorageCloudOffClickListener;
import app.torvinor.DataStorageSwitchOnCancelListener;
import app.drink.CheckIn;
import app.drink.CheckInListener;
import app.drink.Preferences;
import app.drink.AccountService;
import app.bitmap.SpinnerUtil;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.views.DataStorageView;
import com.flurry.android.FlurryAgent;

public class DataStorageActivity extends Activity implements CheckInListener {

	/**
	 * When true, storeToggled and shareToggled return at once. It is raised only while code calls
	 * setChecked, and lowered again straight after.
	 */
	public boolean suppressListeners = false;
	public DataStorageView dataStorageView;
	public LinearLayout layoutToDim;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataStorageView = (DataStorageView)View.inflate(this, R.layout.activity_data_storage, null);
		setContentView(dataStorageView);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		Preferences prefs = Preferences.getInstance();
		
		Switch storeSwitch = (Switch) findViewById(R.id.switch1);
		Switch shareSwitch = (Switch) findViewById(R.id.switch2);
		
		layoutToDim = (LinearLayout) findViewById(R.id.layout_to_dim_id); 
		
		suppressListeners = true;
		

		// Storage is on when the key holds true (a log-in stores false for an account without
		// storage). The switches are restored before their listeners are attached.
		if (prefs.hasKey("CLOUD_SHARING") && prefs.getBoolean("CLOUD_SHARING")) {
			storeSwitch.setChecked(true);
			shareSwitch.setEnabled(true);
			layoutToDim.setAlpha(1.0f);
		}
		else {
			storeSwitch.setChecked(false);
			shareSwitch.setEnabled(false);
			layoutToDim.setAlpha(0.5f);
		}
		
		// Restore the share switch state
		if (prefs.hasKey("API_ACCESS") && prefs.getBoolean("API_ACCESS"))
			shareSwitch.setChecked(true);
		else
			shareSwitch.setChecked(false);

		suppressListeners = false;
		
		// The listeners are attached only after the restore above, so restoring the saved state
		// never sends a request.
		storeSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				storeToggled(isChecked);
			}
		});		
		
		shareSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				shareToggled(isChecked);
			}
		});		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.data_storage, menu);
		
		MenuItem menuItem = menu.findItem(R.id.account_item_id);
		
		// The menu item has three states. It opens the account screen when a non-empty EMAIL is
		// stored. Failing that, it offers to continue to account editing when storage is on.
		// Otherwise it is hidden. onOptionsItemSelected checks the same conditions in the same
		// order.
		if (Preferences.getInstance().hasKey("EMAIL") && !Preferences.getInstance().getString("EMAIL").isEmpty()) {
			if (menuItem != null) {
				menuItem.setVisible(true);
				menuItem.setTitle(R.string.account_button);
			}
		} else if (Preferences.getInstance().getBoolean("CLOUD_SHARING")) {
			if (menuItem != null) {
				menuItem.setVisible(true);
				menuItem.setTitle(R.string.data_storage_continue);
			}
		} else {
			if (menuItem != null)
				menuItem.setVisible(false);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.account_item_id:
        	Intent intent = null;
        	
            // If neither condition holds, the item does nothing and is still consumed by returning
            // true.
            if (Preferences.getInstance().hasKey("EMAIL") && !Preferences.getInstance().getString("EMAIL").isEmpty())
            	intent = new Intent(this, AccountActivity.class);
            else if (Preferences.getInstance().getBoolean("CLOUD_SHARING"))
            	intent = new Intent(this, AccountEditActivity.class);
            else 
            	return true;
            
            startActivity(intent);
            return true;

		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			onBackPressed();
			return true;

		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	public void viewPrivacyPolicyClicked(View view) {
		Intent intent = new Intent(this, PrivacyPolicyActivity.class);
		startActivity(intent);
	}

	@Override
	public void onCheckInLoaded(final CheckIn checkIn) {

		SpinnerUtil.hideSpinner(dataStorageView);
		SpinnerUtil.hideSpinner(dataStorageView);

		// save cloud prefs
		if (checkIn.getData().containsKey("CLOUD_STORAGE")) {
			saveStorageResult(checkIn);
		}
		// save api access
		else if (checkIn.getData().containsKey("API")) {
			saveApiAccess(checkIn);
		}
	}

	/**
	 * Turning storage on acts at once: it enables sharing, removes the dimming, then sends the
	 * request. If that request fails, showStorageFailed undoes these changes. Turning storage off
	 * only opens a confirmation dialog. Its buttons and its cancel listener are objects that
	 * receive this activity.
	 */
	public void storeToggled(final boolean isChecked) {	
		if(suppressListeners) {
			return;
		}
    	
		// show() does not wait for the user, so the flag is lowered again before the dialog is
		// answered.
		suppressListeners = true;
		if (isChecked) {
			SpinnerUtil.showSpinner(dataStorageView);
			Switch shareSwitch = (Switch) findViewById(R.id.switch2);
			shareSwitch.setEnabled(true);
			layoutToDim.setAlpha(1.0f);
			
			// The CheckIn is built with this activity, which implements CheckInListener, and is
			// then passed to the request.
			CheckIn ci = new CheckIn(this);
			ci.getData().put("CLOUD_STORAGE", true);
			AccountService.getInstance().requestStorage(false, ci);
		}
		// Turning storage off asks for confirmation first
		else {
				
			AlertDialog.Builder cloudOffBuilder = new AlertDialog.Builder(this);
			cloudOffBuilder.setMessage(R.string.data_storage_no_storage_message).setTitle(R.string.data_storage_no_storage_title);
			cloudOffBuilder.setPositiveButton (
					R.string.data_storage_no_storage_positive, 
					new DataStorageCloudOffClickListener(this, this)
			);
			cloudOffBuilder.setNegativeButton (
					R.string.data_storage_no_storage_negative,
					new DataStorageSwitchOnClickListener(this)
			);
			AlertDialog dialog = cloudOffBuilder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(new DataStorageSwitchOnCancelListener(this));
			dialog.show();
		}
		suppressListeners = false;
	}

	public void shareToggled(final boolean isChecked) {
		if (suppressListeners) {
			return;
		}
		// The spinner stays up until onCheckInLoaded or onCheckInFailed hides it.
		SpinnerUtil.showSpinner(dataStorageView);
		
    	if (isChecked) {
			CheckIn ci = new CheckIn(this);  
			ci.getData().put("API", true);
			/*
			 * on no-error toggles api access pref on
			 */
    		AccountService.getInstance().updateAccount(null, null, null, true, true, ci);
    	} else {
			// When sharing is turned off, the storage argument keeps the current CLOUD_SHARING
			// value instead of forcing true.
			CheckIn ci = new CheckIn(this);  
			ci.getData().put("API", false) ;
			/*
			 * on no-error toggles api access pref off
			 */
    		AccountService.getInstance().updateAccount(null, null, null, 
    				Preferences.getInstance().getBoolean("CLOUD_SHARING"),
    				false, ci);
    	}
	}
		
	@Override
	public void onCheckInFailed(final CheckIn checkIn) {	
		// The change the user made to the switch is already visible, so a failure only needs to
		// undo it and report it.
		SpinnerUtil.hideSpinner(dataStorageView);
		if (checkIn.getData().containsKey("CLOUD_STORAGE")) {
			showStorageFailed(checkIn);
		} else if (checkIn.getData().containsKey("API")) {
			showShareFailed(checkIn);
		}	
	}
	
	public void showStorageFailed(final CheckIn checkIn) {
		Switch storeSwitch = (Switch) findViewById(R.id.switch1);
		Switch shareSwitch = (Switch) findViewById(R.id.switch2);
		// This is the value that was requested. The cast assumes the entry is a Boolean, and the
		// CheckIns built in storeToggled always hold one.
		boolean isChecked = (Boolean)checkIn.getData().get("CLOUD_STORAGE");

		suppressListeners = true;
		
		// Example: turning storage on fails, so isChecked is true. The switch goes back to off,
		// and sharing is unchecked, disabled and dimmed, because sharing cannot be on without
		// storage.
		storeSwitch.setChecked(!isChecked);		
		//if store is off (due to a failed attempt to turn it on), turn off and disable share
		if(isChecked) {
			shareSwitch.setChecked(false);
			shareSwitch.setEnabled(false);
			layoutToDim.setAlpha(0.5f);
		}
		
		suppressListeners = false;

		AlertDialog.Builder failBuilder = new AlertDialog.Builder(this);
		failBuilder.setMessage(R.string.data_storage_storage_failed_message).setTitle(R.string.data_storage_storage_failed_title);
		failBuilder.setPositiveButton(
				R.string.data_storage_storage_failed_positive, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
					}
		});
		AlertDialog dialog = failBuilder.create();
		dialog.show();
	}

	
	public void showShareFailed(final CheckIn checkIn) {
		Switch shareSwitch = (Switch) findViewById(R.id.switch2);
		// Example: turning sharing off fails, so isChecked is false. The switch is set back to on,
		// with listeners suppressed so that no second request is sent.
		boolean isChecked = (Boolean)checkIn.getData().get("API");
		
		suppressListeners = true;

		// if off fails, turn on; if on fails, turn off
		shareSwitch.setChecked(!isChecked);
		
		suppressListeners = false;
		
		AlertDialog.Builder failBuilder = new AlertDialog.Builder(this);
		failBuilder.setMessage(R.string.data_storage_share_failed_message).setTitle(R.string.data_storage_share_failed_title);
		failBuilder.setPositiveButton(
				R.string.data_storage_share_failed_positive, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
					}
		});
		AlertDialog dialog = failBuilder.create();
		dialog.show();
	}
	
	public void saveStorageResult(CheckIn checkIn) {
    	Preferences prefs = Preferences.getInstance();
    	Switch storeSwitch = (Switch) findViewById(R.id.switch1);
    	Switch shareSwitch = (Switch) findViewById(R.id.switch2);
		// On a successful turn-on, the account name and id are stored locally. The id is the last
		// segment of resource_uri. For example, "/api/v1/account/42/" splits into "", "api", "v1",
		// "account", "42", because split drops the trailing empty string, so the id is "42".
		if((Boolean)checkIn.getData().get("CLOUD_STORAGE")) {
    		prefs.setBoolean("CLOUD_SHARING", true);
    		prefs.removeKey("API_ACCESS"); // turn off sharing
    		
    		// Save account settings locally
			String username = (String)((checkIn).getData().get("username"));
			// Take only the last piece of the resource_uri (the id)
			String[] resource_uri_parts = ((String)((checkIn).getData().get("resource_uri"))).split("/");
			String account_id = resource_uri_parts[resource_uri_parts.length - 1];
			
			prefs.setString("ACCOUNT", username);
			prefs.setString("ACCOUNT_ID", account_id);

    	} else {
    		// On a successful turn-off, every account key is cleared. CLOUD_SHARING is removed
    		// rather than set to false, and both onCreate and onCreateOptionsMenu read a missing
    		// key as storage off.
    		prefs.removeKey("ACCOUNT");
    		prefs.removeKey("EMAIL");
    		prefs.removeKey("ACCOUNT_ID");
    		
			prefs.removeKey("CLOUD_SHARING");
    		prefs.removeKey("API_ACCESS");// turn off sharing
    		// The switches are reset under suppression, so the storage switch going off does not
    		// open the confirmation dialog again.
    		suppressListeners = true;
    		storeSwitch.setChecked(false);
    		shareSwitch.setChecked(false);
    		shareSwitch.setEnabled(false);
    		layoutToDim.setAlpha(0.5f);
    		suppressListeners = false;
    	}
    	// This makes Android call onCreateOptionsMenu again, so the menu item matches the changed
    	// preferences.
    	invalidateOptionsMenu();
	}
	

	public void saveApiAccess(CheckIn checkIn) {
		Preferences prefs = Preferences.getInstance();
    	// Granting access stores true. Revoking it removes the key, which onCreate treats as off
    	// because its hasKey check fails.
    	if((Boolean)(checkIn).getData().get("API")) {
    		prefs.setBoolean("API_ACCESS", true);
    	} else {
			prefs.removeKey("API_ACCESS");
    	}
	}

}
