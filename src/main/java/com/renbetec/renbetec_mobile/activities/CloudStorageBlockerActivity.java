package com.renbetec.renbetec_mobile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renbetec.renbetec_mobile.R;
import com.flurry.android.FlurryAgent;

/**
 * Opened from Options when there is no account and cloud storage is off: an account needs cloud
 * storage, so this leads to DataStorageActivity.
 */
public class CloudStorageBlockerActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_storage_blocker);
        setTitle(R.string.cloud_storage_blocker_title);
    }

    /**
     * This screen closes, so Back from the storage screen returns to Options.
     */
    public void dataStorageClicked(View view) {
        Intent intent = new Intent(this, DataStorageActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
