/*
 * Options screen. It shows the version and build number, hides the last-push row when no push URL
 * is stored, and sets the units button icon from the current unit each time the screen starts. The
 * goto methods each take the tapped View and open another screen. These are: an account screen
 * chosen from the stored email and cloud-sharing settings, data storage, units, a web view of the
 * last push URL laid over this screen, or a ride app. Stored values come from the Preferences
 * singleton, and the unit comes from AxisLabelFormatter.
 */
package com.renbetec.renbetec_mobile.activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.drink.AxisLabelFormatter;
import app.drink.Preferences;
import app.torvinor.WebViewFragment;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.views.OptionsView;
import com.flurry.android.FlurryAgent;

public class OptionsActivity extends Activity {
	
	public OptionsView optionsView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		optionsView = (OptionsView) View.inflate(this, R.layout.activity_options, null);
		setContentView(optionsView);
        
        TextView versionNameView = (TextView)findViewById(R.id.VersionNameTextview);
        final String versionString = this.getResources().getString(R.string.version_string);
        final String versionName = "2.6.95";
        // version_string is a format string, and the version name is filled into it.
        String buildString = String.format(versionString, versionName);
        versionNameView.setText(buildString);
        
        TextView buildNumberView = (TextView)findViewById(R.id.BuildNumberTextview);
        buildNumberView.setText( Integer.toString(21031009) );
        
        String url = Preferences.getInstance().getString("LAST_PUSH_URL");
        // With no stored LAST_PUSH_URL the row is made INVISIBLE, which hides it but keeps its
        // space in the layout.
        if(url == null) {
        	
        	View lastPushHolder = optionsView.findViewById(R.id.activity_options_last_push_id);
        	lastPushHolder.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	switch(item.getItemId()) {
	    	case android.R.id.home:
				onBackPressed();
				return true;
    	}
    	
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        
        Button unitsButton = (Button)findViewById(R.id.units_button_id);
        // Done in onStart rather than onCreate, so a unit changed on another screen shows when
        // this one comes back. BAC maps to the percent icon, milligrams per liter to mg/l,
        // milligrams to mg, and any other unit to per mille.
        AxisLabelFormatter.BacUnit currentUnit = AxisLabelFormatter.getUnit();
        int unitResourceID = (currentUnit == AxisLabelFormatter.BacUnit.BAC ? R.drawable.icn_unit_percent
						        : currentUnit == AxisLabelFormatter.BacUnit.MILLIGRAMS_PER_LITER ? R.drawable.icn_unit_mgl
						        : currentUnit == AxisLabelFormatter.BacUnit.MILLIGRAMS ? R.drawable.icn_unit_mg
						        : R.drawable.icn_unit_permille);
        unitsButton.setBackgroundResource(unitResourceID);
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
    public void gotoAccount(View none) {
    	final Preferences preferences = Preferences.getInstance();
    	
    	Intent intent;
    	// A stored, non-empty email leads to AccountActivity; otherwise AccountEditActivity opens
    	// if cloud sharing is allowed, and CloudStorageBlockerActivity opens if it is not.
    	if (preferences.hasKey("EMAIL") && !preferences.getString("EMAIL").isEmpty()) {
    		intent = new Intent(this,AccountActivity.class);
    	} else if (preferences.getBoolean("CLOUD_SHARING")) {
    		intent = new Intent(this,AccountEditActivity.class);
    	} else {
    		intent = new Intent(this,CloudStorageBlockerActivity.class);
    	}
    	
    	startActivity(intent);
    }
    
    public void gotoDataStorage(View none) {
    	Intent intent = new Intent(this, DataStorageActivity.class);
    	startActivity(intent);
    }
    
    public void gotoLastPush(View none) {
    	FragmentManager.enableDebugLogging(true);
    	FragmentTransaction trans = this.getFragmentManager().beginTransaction();
    	
    	WebViewFragment frag = new WebViewFragment();
    	// The fragment gets the URL through its public field, read when the row is tapped.
    	frag.url = Preferences.getInstance().getString("LAST_PUSH_URL");
    	
		// Added over the root frame and put on the back stack under the class's simple name, so
		// Back removes the web view and shows the options again.
		trans.add(R.id.activity_options_root_frame_id, frag, WebViewFragment.class.getSimpleName());
		trans.addToBackStack(WebViewFragment.class.getSimpleName());
    	
    	trans.commit();
    }
    
    public void gotoUnits(View none) {
    	Intent intent = new Intent( OptionsActivity.this, UnitsActivity.class );
    	// Passes on the firmwareVersion this activity was started with, or 0 when it had none.
    	intent.putExtra("firmwareVersion", getIntent().getLongExtra("firmwareVersion",0));
    	startActivity(intent);
    }
    
    public void gotoNeedARide(View none) {
        final String ridePackageName = "com.ubercab";

        final PackageManager pm = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the ride app's package is not
            // installed, which sends control to the store fallbacks.
            pm.getPackageInfo(ridePackageName, PackageManager.GET_ACTIVITIES);

            final Intent intent = getPackageManager().getLaunchIntentForPackage(ridePackageName);
            startActivity(intent);
        } catch (final PackageManager.NameNotFoundException e) {
            try {
                // A market: link needs a store app to handle it; if none exists,
                // ActivityNotFoundException falls through to the same store page opened as a web
                // address.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + ridePackageName)));
            } catch (final ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + ridePackageName)));
            }
        }
    }
   
}
