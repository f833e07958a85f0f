/*
 * Shows a drink list and a detail view for one drink in a single container, swapping them with
 * slide animations through showFragment. navigationState, set from outside through
 * setNavigationState, decides what Back and Home do. In state 1 or 2 they slide back to a new list
 * fragment. Otherwise returnResult hands that list's drinks to the caller and finishes. onCreate
 * shows the list first, so drinkListFragment exists before returnResult reads it.
 */
package com.renbetec.renbetec_mobile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import app.torvinor.DrinkDetailFragment;
import app.torvinor.EditDrinkListFragment;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.models.Drink;
import com.flurry.android.FlurryAgent;

public class EditDrinkActivity extends FragmentActivity
		 {
	public EditDrinkListFragment drinkListFragment = null;
	/**
	 * Back and Home treat 1 and 2 alike, as a detail view; any other value counts as the list.
	 */
	public int navigationState = 0; // 0:drinkListFragment 1:drinkDetailFragment

	public FragmentManager fragmentManager;
	public FragmentTransaction fragmentTransaction;

	public void setNavigationState(int state, String drinkName) {
		navigationState = state;
	}

	/**
	 * action must not be null. "down" shows the detail for drinkEntered, and "up" puts a new list
	 * fragment in place as drinkListFragment. Any other value reuses drinkListFragment, creating it once.
	 * navigationState is not changed here.
	 */
	public void showFragment(String action, Drink drinkEntered) {
		Fragment fragment = null;

		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}

		fragmentTransaction = fragmentManager.beginTransaction();

		if (action.equals("down")) {
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right,
					R.anim.slide_out_left);

			fragment = DrinkDetailFragment.newInstance(drinkEntered);
			fragmentTransaction.replace(R.id.fragmentContainer, fragment);
		} else if (action.equals("up")) {
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_left,
					R.anim.slide_out_right);

			drinkListFragment = new EditDrinkListFragment();
			fragment = drinkListFragment;
			fragmentTransaction.replace(R.id.fragmentContainer, fragment);

		} else // if none
		{
			if ( drinkListFragment == null) {
				drinkListFragment = new EditDrinkListFragment();
			}
			
			fragmentTransaction.replace(R.id.fragmentContainer,
					drinkListFragment);
		}
		fragmentTransaction.commit();
	}

	public void returnResult() {

		Intent myIntent = getIntent();

		// Sends the list of drinkListFragment, the one shown last (from onCreate or from "up").
		myIntent.putParcelableArrayListExtra("EditDrinkActivity.drinkList",
				drinkListFragment.drinks);
		// Inside a parent activity the result is set on the parent instead of on this activity.
		if (getParent() == null) {
			setResult(Activity.RESULT_OK, myIntent);
		} else {
			getParent().setResult(Activity.RESULT_OK, myIntent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// navigationState is left at 1 or 2 after going up, so a second Back goes up again unless
		// setNavigationState has been called in between.
		if (navigationState == 1 || navigationState == 2) {
			showFragment("up", null);
		} else {
			returnResult();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_drink);

		showFragment("none", null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			// In a detail state Home goes up and consumes the event; otherwise it falls through to
			// the second switch, which returns the drink list and finishes.
			if (navigationState == 1 || navigationState == 2) {
				showFragment("up", null);
				return true;
			}
			break;
		default:
			break;

		}
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:

			returnResult();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		// Analytics session opened here and closed in onStop, so it spans the visible lifetime.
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
