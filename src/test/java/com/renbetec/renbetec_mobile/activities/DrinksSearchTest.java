/*
 * Types queries into the picker's search view and reads the result list after each change. Matches
 * ignore case, an unmatched query leaves the list empty, and an empty query brings back the
 * category list. A result is then picked and confirmed through the search fragment's action mode.
 * The returned drink is checked on the reading and on the page's button, as in the list-picking
 * test.
 */
package com.renbetec.renbetec_mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.widget.ListView;

import app.torvinor.DrinkSearchFragment;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.models.Drink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;
import java.util.Collections;

/**
 * Searching drinks in the picker: the results follow each change of the query over all five drink
 * lists, and a drink picked from them comes back like one picked from the lists.
 */
@RunWith(RobolectricTestRunner.class)
public class DrinksSearchTest extends DrinksTestSupport {

    @Test
    public void resultsFollowTheQueryAndAPickComesBackWithItsServing() {
        IntentForResult started = tapOnPage(R.id.metadata_page_add_drink_button);
        TorviNorActivity picker = open(TorviNorActivity.class, started);
        idle();

        // "Bud" matches both Budweiser and Bud Light.
        type(picker, "Bud");
        assertEquals(Arrays.asList("Budweiser", "Bud Light"), results(picker));
        // The lower-case "pinot" still finds "Pinot ..." entries, so matching ignores case.
        type(picker, "pinot");
        assertEquals(Arrays.asList("Pinot Noir", "Pinot Grigio"), results(picker));
        type(picker, "pinotx");
        assertEquals(Collections.emptyList(), results(picker));
        // Clearing the query brings back the top categories, and categories also checks that no
        // drink sub-list is left showing.
        type(picker, "");
        assertEquals(Arrays.asList("Beer", "Wine", "Cocktail", "Martini", "Shot"), DrinksPickTest.categories(picker));

        // "Pinot G" leaves only Pinot Grigio, so row 0 is that drink.
        type(picker, "Pinot G");
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        tapRow(list, 0);
        DrinkSearchFragment search = (DrinkSearchFragment) picker.getSupportFragmentManager()
                .findFragmentById(R.id.activity_tag_drink_frame_id);
        // During search, Done lives in the fragment's action mode menu, not the activity's options
        // menu, so it is clicked through the action mode callback, which must report it as
        // handled.
        MenuItem done = search.actionMode.getMenu().findItem(R.id.action_done);
        assertTrue(search.actionModeCallback.onActionItemClicked(search.actionMode, done));
        returnToPage(started, picker);

        Drink drink = reading.drinks.get(0);
        assertEquals("Pinot Grigio", drink.name);
        assertEquals(5f, drink.servingSize, 0f);
        // 0.625 oz of alcohol in a 5 oz serving is 12.5%.
        assertEquals(0.625f, drink.ouncesOfAlcohol, 1e-5f);
        assertEquals(122, drink.calories);
        assertEquals("1 drink", drinkButtonText());
    }

    private static void type(TorviNorActivity picker, String query) {
        // Passing false changes the query without submitting it. The idle then lets the filtering
        // run before the results are read.
        picker.searchView.setQuery(query, false);
        idle();
    }

    private static java.util.List<String> results(TorviNorActivity picker) {
        // Returns an empty list when the result list has no adapter or no rows.
        return rows((ListView) picker.findViewById(android.R.id.list), R.id.drink_list_title_id);
    }
}
