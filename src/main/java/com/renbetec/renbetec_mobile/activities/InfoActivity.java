/*
 * Shows the titles from the info_titles string array as a list and, when a row is tapped, starts
 * one of four activities chosen by the row's text. The click listener compares the tapped text
 * with the first four titles in order, so the order of that array decides which activity each row
 * opens. Up in the action bar goes to this activity's declared parent, and a Flurry session runs
 * from onStart to onStop.
 */
package com.renbetec.renbetec_mobile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.views.InfoView;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This activity is only responsible for the main list view navigation. The actual views
 * are in other classes.
 */
public class InfoActivity extends Activity {
    
    public InfoView infoView;
    public ListView listView;
    public ArrayAdapter<String> adapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		infoView = (InfoView) View.inflate(this, R.layout.activity_info, null);
		setContentView(infoView);
        
        // Shows the Up arrow; its press is handled in onOptionsItemSelected.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        final String [] titles = getResources().getStringArray(R.array.info_titles);
        
        final ArrayList<String> titleList = new ArrayList<String>();
        titleList.addAll(Arrays.asList(titles));
        
        listView = (ListView) findViewById(R.id.listView);
        // Each row uses the list_row_with_arrow layout and puts its string in the TextView with id
        // drink_name, which the click listener reads back.
        adapter = new ArrayAdapter<String>(this, R.layout.list_row_with_arrow, R.id.drink_name, titleList);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The title is taken from the row's displayed text, not looked up by position; if
                // two titles are equal, the first matching branch wins.
                final String item = ((TextView) view.findViewById(R.id.drink_name)).getText().toString();
                Intent intent;
                
                if (item.equals(titles[0])) {
                	intent = new Intent(InfoActivity.this, HowItWorksActivity.class);
                	
                } else if (item.equals(titles[1])) {
                	intent = new Intent(InfoActivity.this, AboutRenbeTecActivity.class);
                	
                } else if (item.equals(titles[2])) {
                	intent = new Intent(InfoActivity.this, TermsOfServiceActivity.class);
                	
                } else if (item.equals(titles[3])) {
                	intent = new Intent(InfoActivity.this, PrivacyPolicyActivity.class);
                	
                } else {
                	// A row whose text matches none of the first four titles opens nothing.
                	return;
                }
                startActivity(intent);
            }
        });
        
        listView.setAdapter(adapter);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	switch(item.getItemId()) {
    	
	    	case android.R.id.home:
	            // NavUtils moves to the parent activity declared for this one, within the current
	            // task.
	            NavUtils.navigateUpFromSameTask(this);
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
}
