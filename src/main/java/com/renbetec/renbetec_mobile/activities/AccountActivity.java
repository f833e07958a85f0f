/*
 * Shows the stored account's email and username, read from the Preferences singleton under EMAIL
 * and ACCOUNT. It leads to AccountEditActivity through either the edit button or the action bar's
 * edit item, and to LoginActivity through the login button; Up returns to the parent activity.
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

import com.renbetec.renbetec_mobile.R;
import com.flurry.android.FlurryAgent;

public class AccountActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_account);

        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The fields are filled on every resume rather than once in onCreate, so values changed
        // while another screen was in front show when the user comes back.
        TextView emailView = (TextView) findViewById(R.id.emailTextView);
        TextView usernameView = (TextView) findViewById(R.id.usernameTextView);

        emailView.setText(app.drink.Preferences.getInstance().getString("EMAIL"));
        usernameView.setText(app.drink.Preferences.getInstance().getString("ACCOUNT"));
    }

    public void editClicked(View view) {
        Intent intent = new Intent(this, AccountEditActivity.class);
        startActivity(intent);
    }

    public void loginClicked(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.edit_item_id:
                // editClicked does not use its view argument, so whatever getActionView returns
                // here, null included, makes no difference.
                this.editClicked(item.getActionView());
                return true;
            case android.R.id.home: // Respond to the action bar's Up/Home button
                // NavUtils goes to the parent activity declared for this one in the manifest,
                // rather than simply popping the back stack.
                NavUtils.navigateUpFromSameTask(this);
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
