/*
 * Shows a how-it-works page by loading an HTML asset, whose file name comes from a string
 * resource, into a WebView inside the inflated HowItWorksView. An analytics session stays open
 * from onStart to onStop.
 */
package com.renbetec.renbetec_mobile.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.views.HowItWorksView;
import com.flurry.android.FlurryAgent;

public class HowItWorksActivity extends Activity {

    public HowItWorksView howItWorksView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        howItWorksView = (HowItWorksView) View.inflate(this, R.layout.activity_how_it_works, null);
        setContentView(howItWorksView);

        WebView webview = (WebView) findViewById(R.id.webView);
        // A transparent background lets the HowItWorksView behind the page show through.
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.loadUrl("file:///android_asset/" + this.getString(R.string.howitworks_source));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Start flurry session
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
	
}
