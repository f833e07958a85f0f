/*
 * Supplies the contextual action bar shown while a drink is selected in a DrinkSearchFragment, and
 * turns the choice into a Drink handed to the hosting TorviNorActivity. It reads and writes the
 * fragment's public selectedPosition, drinks, adapter and actionMode fields, so the fragment must
 * have built its list before an item can be confirmed. Ending the mode clears the selection and
 * the fragment's actionMode reference, so the next row click starts a fresh mode.
 */
package app.torvinor;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.activities.TorviNorActivity;
import com.renbetec.renbetec_mobile.models.Drink;

public class ActionModeCallback implements ActionMode.Callback {

    public final DrinkSearchFragment fragment;

    public ActionModeCallback(final DrinkSearchFragment drinkSearchFragment) {
        this.fragment = drinkSearchFragment;
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        mode.getMenuInflater().inflate( R.menu.tag_drink_list, menu );
        return true;
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        // Returning false tells the framework the menu was not changed here.
        return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {

        TorviNorActivity torviNorActivity = (TorviNorActivity)fragment.getActivity();

        switch (item.getItemId()) {

            case R.id.action_done:

                // -1 means nothing is selected, and the activity then receives null.
                if (fragment.selectedPosition == -1) {
                    torviNorActivity.returnDrink(null);
                } else {
                    String drinkName = fragment.drinks.get(fragment.selectedPosition).get("name");
                    float fAbv = (float)0.0;
                    // Each drink map must hold abv, serving_size and calories; a missing key
                    // throws, and an empty string leaves that value at 0.
                    String abv = fragment.drinks.get(fragment.selectedPosition).get("abv").trim().replace("%","");
                    if ( !abv.equals("") ) {
                        fAbv = Float.parseFloat(abv)/100;
                    }
                    float serving_size = (float)0.0;
                    String servingSize = fragment.drinks.get(fragment.selectedPosition).get("serving_size");
                    if ( !servingSize.equals("") ) {
                        serving_size = Float.parseFloat(servingSize);
                    }
                    // ABV as a fraction times serving size: "5%" and "12" give 0.05 × 12 = 0.6.
                    float ounces = fAbv * serving_size;
                    int calories = 0;
                    String cals = fragment.drinks.get(fragment.selectedPosition).get("calories");
                    if ( !cals.equals("") ) {
                        calories = Integer.parseInt(cals);
                    }
                    torviNorActivity.returnDrink(new Drink(drinkName, ounces, serving_size, calories));
                }

                return true;

            default:
                break;
        }

        // Reached only for items other than done; the selection is cleared and the rows are
        // rebound so the highlight goes away.
        fragment.selectedPosition = -1;
        fragment.adapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {

        fragment.selectedPosition = -1;
        fragment.adapter.notifyDataSetChanged();
        fragment.actionMode = null;
    }
}
