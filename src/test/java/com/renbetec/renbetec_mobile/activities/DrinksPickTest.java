/*
 * Drives the drink picker from a reading's metadata page through the shared test support, as a
 * user would. The page's add-drink button starts TorviNorActivity for a result, and the picker is
 * built from a parcelled copy of that intent. Rows are tapped and read back through the list
 * helpers at the bottom, and Home, Back and Done are pressed. Each Done hands the picker's result
 * back to the page, and the test checks the reading's drink list and the page's drink button
 * label. The first Done picks nothing and the second returns one beer.
 */
package com.renbetec.renbetec_mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.widget.ListView;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.models.Drink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;

/**
 * Picking a drink for a reading from the metadata page's add-drink button: the category list, the
 * beer and wine drill-downs with Back and Home going up a level, and Done returning the drink.
 */
@RunWith(RobolectricTestRunner.class)
public class DrinksPickTest extends DrinksTestSupport {

    @Test
    public void drinkPickedThroughTheBeerDrillDownIsAddedToTheReading() {
        // One drink is already on the reading, so a Done that picks nothing must leave the count
        // at 1 and the label at "1 drink".
        reading.drinks.add(new Drink("Stout", 0.6f, 12f, 210));

        // Wander the lists, then press Done with nothing picked: the reading keeps its one drink.
        IntentForResult started = tapOnPage(R.id.metadata_page_add_drink_button);
        // The picker's result comes back to the page under this request code, so the test pins it.
        assertEquals(3892, started.requestCode);
        TorviNorActivity picker = open(TorviNorActivity.class, started);
        idle();
        assertEquals(Arrays.asList("Beer", "Wine", "Cocktail", "Martini", "Shot"), categories(picker));
        // Row 1 of the category list is "Wine", which opens its two sub-categories in the same
        // list.
        tapRow(list(picker, R.id.fragment_tag_drink_list_id), 1);
        assertEquals(Arrays.asList("Red Wine", "White Wine"), categories(picker));
        // Row 0, "Red Wine", replaces the categories with the drink sub-list, here six wines.
        tapRow(list(picker, R.id.fragment_tag_drink_list_id), 0);
        assertEquals(6, drinks(picker).getAdapter().getCount());
        assertEquals("Cabernet Sauvignon", rows(drinks(picker), R.id.drink_list_title_id).get(0));
        // Masking the display options with the flag checks that Home-as-up is on at this depth,
        // whatever other options are set.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, picker.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Home goes up one level only, from the wines back to the red/white choice, not to the
        // top.
        shadowOf(picker).clickMenuItem(android.R.id.home);
        idle();
        assertEquals(Arrays.asList("Red Wine", "White Wine"), categories(picker));
        picker.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Beer", "Wine", "Cocktail", "Martini", "Shot"), categories(picker));
        // Row 2 only opens the "Cocktail" category; no drink is chosen, so the following Done adds
        // nothing.
        tapRow(list(picker, R.id.fragment_tag_drink_list_id), 2);
        shadowOf(picker).clickMenuItem(R.id.action_done);
        returnToPage(started, picker);
        assertEquals(1, reading.drinks.size());
        assertEquals("1 drink", drinkButtonText());

        // Beer, a 16 oz pint, Budweiser (5.0%, 145 calories), Done.
        started = tapOnPage(R.id.metadata_page_add_drink_button);
        picker = open(TorviNorActivity.class, started);
        idle();
        tapRow(list(picker, R.id.fragment_tag_drink_list_id), 0);
        assertEquals(Arrays.asList("12 oz can or bottle", "16 oz pint", "20 oz imperial pint", "22 oz bottle"),
                categories(picker));
        tapRow(list(picker, R.id.fragment_tag_drink_list_id), 1);
        // After a serving size is chosen, the picker shows the drink sub-list and its mode is 2.
        assertEquals(2, picker.mode);
        // Row 0 of the 16 oz drinks is Budweiser.
        tapRow(drinks(picker), 0);
        shadowOf(picker).clickMenuItem(R.id.action_done);
        returnToPage(started, picker);

        assertEquals(2, reading.drinks.size());
        Drink drink = reading.drinks.get(1);
        assertEquals("Budweiser", drink.name);
        // The serving size comes from the chosen serving, 16 oz, not from the drink.
        assertEquals(16f, drink.servingSize, 0f);
        // 16 oz at 5.0% alcohol gives 0.8 oz of alcohol; the small tolerance absorbs float
        // rounding.
        assertEquals(0.8f, drink.ouncesOfAlcohol, 1e-5f);
        assertEquals(145, drink.calories);
        // The label is plural once the reading has two drinks.
        assertEquals("2 drinks", drinkButtonText());
    }

    /**
     * Returns null, with no cast error, when no view with that id is showing.
     */
    static ListView list(TorviNorActivity picker, int id) {
        return (ListView) picker.findViewById(id);
    }

    static ListView drinks(TorviNorActivity picker) {
        return list(picker, R.id.fragment_tag_drink_sub_list_id);
    }

    /**
     * Reads the title of each row of the top list, and first checks that no drink sub-list is
     * showing, so the rows are categories or servings and not drinks.
     */
    static java.util.List<String> categories(TorviNorActivity picker) {
        assertNull(picker.findViewById(R.id.fragment_tag_drink_sub_list_id));
        return rows(list(picker, R.id.fragment_tag_drink_list_id), R.id.drink_list_title_id);
    }
}
