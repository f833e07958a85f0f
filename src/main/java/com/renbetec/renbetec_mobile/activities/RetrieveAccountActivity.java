/*
 * Account retrieval form. retrieveClicked sends the typed email to AccountService with a CheckIn
 * whose reply comes back to onCheckInLoaded or onCheckInFailed here. A spinner covers the request,
 * and each callback hides it after showing a dialog. On success, the dialog's button finishes the
 * activity; on failure, the button only closes the dialog and leaves the form open for another
 * try. Up in the action bar goes to the declared parent activity.
 */
package com.renbetec.renbetec_mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import app.bitmap.SpinnerUtil;
import app.drink.AccountService;
import app.drink.CheckIn;
import app.drink.CheckInListener;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.views.RetrieveAccountView;
import com.flurry.android.FlurryAgent;

public class RetrieveAccountActivity extends Activity implements CheckInListener {
	
	public RetrieveAccountView retrieveView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        retrieveView = (RetrieveAccountView) View.inflate(this, R.layout.activity_retrieve_account, null);
        setContentView(retrieveView);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        // The spinner starts hidden; only retrieveClicked shows it.
        SpinnerUtil.hideSpinner(retrieveView);
        
        // Asks for the soft keyboard to be shown as soon as the window opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.retrieve_account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	switch(item.getItemId()) {
    	
	    	case android.R.id.home:
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	            
    	}
        return super.onOptionsItemSelected(item);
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
    
    public void retrieveClicked(View button) {
    	
    	// The email is sent exactly as typed; nothing here checks its format or whether it is
    	// empty.
    	final String email = ((EditText) findViewById(R.id.emailEditText)).getText().toString();
    	
    	SpinnerUtil.showSpinner(retrieveView);
    	AccountService.getInstance().retrieveAccount(email, new CheckIn(this));
    }

	@Override
	public void onCheckInLoaded(CheckIn checkIn) {
		
    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(R.string.account_retrieve_request_success_message)
    			.setTitle(R.string.account_retrieve_request_success_title)
    			.setPositiveButton(R.string.account_retrieve_request_success_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Closing the success dialog also ends this screen and returns to the one
						// below.
						finish();
					}
				});

    	final AlertDialog dialog = builder.create();
    	dialog.show();
		SpinnerUtil.hideSpinner(retrieveView);
	}

	@Override
	public void onCheckInFailed(CheckIn checkIn) {

    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(R.string.account_retrieve_request_failed_message)
    			.setTitle(R.string.account_retrieve_request_failed_title)
    			.setPositiveButton(R.string.account_retrieve_request_failed_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});

    	final AlertDialog dialog = builder.create();
    	dialog.show();
		SpinnerUtil.hideSpinner(retrieveView);
	}
}
