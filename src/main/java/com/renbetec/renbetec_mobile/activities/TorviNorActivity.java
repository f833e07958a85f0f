/*
 * Loads every bundled drink list into one shared list at creation, then swaps list and search
 * fragments inside a single frame as the user browses or types. Fragments can read the data
 * through getDrinks and get the category titles from the titles map. setMode records a mode and
 * key so that back and up slide to the list for modeKey instead of leaving. Typing stores query
 * and shows a search fragment, an empty query brings the default list back, and returnDrink ends
 * the screen with the chosen Drink as its result.
 */
package com.renbetec.renbetec_mobile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import util.text.AppLog;
import app.torvinor.DrinkListFragment;
import app.torvinor.DrinkSearchFragment;
import app.drink.DrinkListParser;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.models.Drink;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets the user pick a drink from bundled lists or by search, and hands the chosen Drink back to
 * the caller under "TorviNorActivity.returnDrink".
 */
public class TorviNorActivity extends FragmentActivity implements SearchView.OnQueryTextListener 
{
	public android.support.v4.app.Fragment currentFragment = null;
	public android.support.v4.app.FragmentTransaction fragmentTransaction;	
	public FragmentManager fragmentManager;
	
	/**
	 * Read in step with DRINK_SERVING_SIZES by index, so both arrays need the same length and
	 * order; index 0 loads the beer-abv list with a serving size of 12.
	 */
	public static final String DRINK_TYPES[] = {"beer-abv", "mixed", "red_wine", "white_wine", "shots-martinis"};  
	// Serving size in ounces given to each type's drinks in the search list: a 12 oz beer, the 6 oz
	// cocktail, 5 oz glasses of wine and a 1.5 oz shot, as the lists route them.
	public static final String DRINK_SERVING_SIZES[] = {"12", "6", "5", "5", "1.5"};
    /**
     * Holds every drink of every type in DRINK_TYPES order, filled once in onCreate and handed out
     * by getDrinks.
     */
    public ArrayList<HashMap<String,String>> drinks = null;
    
    public SearchView searchView;
    public String query;
	/**
	 * Maps a category key to its display title; the same map is passed to each DrinkListFragment
	 * the activity creates.
	 */
	public HashMap<String, String> titles = new HashMap<String, String>();

    /**
     * Mode 0 adds the search item when the menu is built; modes 1 and 2 make back and up slide to
     * the list for modeKey.
     */
    public int mode = 0;
    public String modeKey = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tag_drink);			
		
		// Init drinks data
        ArrayList<HashMap<String,String>> drinks = new ArrayList<HashMap<String,String>>();
        
        for(int i = 0; i < DRINK_TYPES.length; i++){
            ArrayList<HashMap<String,String>> newDrinks = new DrinkListParser().loadPlistDrinks(this, DRINK_TYPES[i], DRINK_SERVING_SIZES[i]);
            drinks.addAll(newDrinks);
        }
        this.drinks = drinks;
        
        searchView = new SearchView(this);
		searchView.setOnQueryTextListener(this);
		
		//Set up titles
		titles.put("beer", getString(R.string.beer_title));
		titles.put("cocktail", getString(R.string.cocktail_title));
		titles.put("martini", getString(R.string.martini_title));
		titles.put("shot", getString(R.string.shot_title));
		titles.put("wine", getString(R.string.wine_title));
		titles.put("red_wine", getString(R.string.red_wine_title));
		titles.put("white_wine", getString(R.string.white_wine_title));
       
        // Built before the first showFragment call, whose default branch reuses this fragment
        // rather than making a new list.
        currentFragment = DrinkListFragment.newInstance("none", "Unknown", titles);
        showFragment("none", "none", "Unknown");
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.tag_drink, menu);
		
		if(mode == 0)
		{
			MenuItem searchItem = menu.add("Search");
	        searchItem.setIcon(android.R.drawable.ic_menu_search);
	        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	        searchItem.setActionView(searchView);
		}
        
        return true;
    }
	
	public void setMode(int mode, String modeKey)
	{
		this.mode = mode;
		this.modeKey = modeKey;
	}
	
	public void returnDrink(Drink drink)
	{
		// The launching intent is reused as the result, so the caller gets back its own extras
		// along with the drink.
		Intent results = getIntent();
		results.putExtra("TorviNorActivity.returnDrink", drink);	
		
		// When this activity is embedded in a parent activity, the result is set on the parent
		// instead.
		if(getParent() == null)
		{
			setResult(Activity.RESULT_OK, results);
		}
		else
		{
			getParent().setResult(Activity.RESULT_OK, results);
		}
		
		finish();
	}

	// direction picks the transition: "search", "down", "up", or anything else for the default list
	public void showFragment(String direction, String category, String servingSize)
	{	
		// The manager is fetched on first use and kept; each call still begins and commits its own
		// transaction.
		if(fragmentManager == null)
		{
			fragmentManager = getSupportFragmentManager();
		}
			
		fragmentTransaction = fragmentManager.beginTransaction();
		
		// The search branch reads the query field, so callers set query first. Category and
		// serving size are ignored here.
		if(direction.equals("search") == true)
		{
			Bundle bundle = new Bundle();
			bundle.putString("query", query);

			android.support.v4.app.Fragment fragment = new DrinkSearchFragment();
			fragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.activity_tag_drink_frame_id, fragment);
		}
		else if(direction.equals("down") == true)
		{
			// Down slides the new list in from the right and up slides it in from the left, so
			// going back reads as the reverse motion.
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_left);
			android.support.v4.app.Fragment fragment = DrinkListFragment.newInstance(category, servingSize, titles);
			fragmentTransaction.replace(R.id.activity_tag_drink_frame_id, fragment);
		}
		else if(direction.equals("up") == true)
		{
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_right);
			android.support.v4.app.Fragment fragment = DrinkListFragment.newInstance(category, servingSize, titles);
			fragmentTransaction.replace(R.id.activity_tag_drink_frame_id, fragment);
		}
		else
		{
			// Only the default branch keeps its fragment in currentFragment, so returning to it
			// shows the same instance.
			if(currentFragment == null)
			{
				currentFragment = DrinkListFragment.newInstance("none", "Unknown", titles);
			}

			fragmentTransaction.replace(R.id.activity_tag_drink_frame_id, currentFragment);
		}
		
		fragmentTransaction.commit();
	}
	
    public ArrayList<HashMap<String,String>> getDrinks(){
        return drinks;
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
	
	@Override
    public void onBackPressed()
	{
		// In modes 1 and 2 back stays in the activity and shows modeKey's list; any other mode
		// leaves as usual.
		if(mode == 1 || mode == 2)
		{
			showFragment("up", modeKey, "Unknown");
		}
		else
		{
			super.onBackPressed();
		}
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if(item.getItemId() == android.R.id.home && (mode == 1 || mode == 2))
		{
			showFragment("up", modeKey, "Unknown");
			
			return true;
		}
		
    	// Home in any other mode acts like back, which then takes the default path and leaves the
    	// activity.
    	if(item.getItemId() == android.R.id.home)
    	{
    		onBackPressed();
    		
    		return true;
    	}
    	
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onQueryTextChange(String newText) 
	{
		AppLog.log("query = ", newText);
		
		query = newText;
		
		// Every keystroke replaces the fragment: a cleared field brings the default list back, and
		// any text builds a fresh search fragment for it.
		if(query.length() == 0)
		{
			showFragment("none", "none", "Unknown");
		}
		else
		{
			showFragment("search", "", "");
		}
		
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String submittedText) 
	{
		// Submitting does nothing more, as the search fragment already follows each change;
		// returning true marks the submit as handled.
		return true;
	}
}
