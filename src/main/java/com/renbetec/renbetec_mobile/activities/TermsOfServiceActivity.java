/*
 * Opens the terms-of-service web page in whatever app handles ACTION_VIEW and then finishes at
 * once, so it never shows a screen of its own; FlurryAgent sessions still open and close with its
 * start and stop.
 */
package com.renbetec.renbetec_mobile.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

public class TermsOfServiceActivity extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/pages/terms-of-service.html")));
		
		finish();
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
}
