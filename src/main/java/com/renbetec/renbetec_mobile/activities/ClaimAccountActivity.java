/*
 * Shows the stored username and offers two ways on. Finishing opens AccountEditActivity with the
 * extra Complete set to true, and logging in opens LoginActivity; Up in the action bar returns to
 * the parent activity.
 */
package com.renbetec.renbetec_mobile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.drink.Preferences;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.views.ClaimAccountView;
import com.flurry.android.FlurryAgent;

public class ClaimAccountActivity extends Activity {

    public ClaimAccountView claimAccountView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.claimAccountView = (ClaimAccountView) View.inflate(this, R.layout.activity_claim_account, null);
        this.setContentView(claimAccountView);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        TextView username = (TextView) findViewById(R.id.usernameTextView);
        // The username is read only once, in onCreate, so a change made while this screen sits in
        // the back stack shows only after it is created again.
        username.setText(Preferences.getInstance().getString("ACCOUNT"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.claim_account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home: // Respond to the action bar's Up/Home button
                // NavUtils goes to the parent activity declared for this one in the manifest,
                // rather than simply popping the back stack.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onFinishClicked(View view) {
        Intent intent = new Intent(this, AccountEditActivity.class);
        intent.putExtra("Complete", true);
        startActivity(intent);
    }

    public void onLoginClicked(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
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
