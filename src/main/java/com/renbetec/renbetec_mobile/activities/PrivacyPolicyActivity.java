/*
 * Opens the privacy policy web page in whichever app handles ACTION_VIEW and finishes straight
 * away, so this activity shows no screen of its own.
 */
package com.renbetec.renbetec_mobile.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;

public class PrivacyPolicyActivity extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/pages/privacy-policy.html")));
        finish();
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
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any options item, not only Up, acts as Back.
		super.onBackPressed();
		return true;
	}
}
