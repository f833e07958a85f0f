/*
 * Runs DrinkListParser.loadPlistDrinks against the app's bundled assets under Robolectric. A known
 * list gives drinks that each have a name, a numeric ABV and the serving size that was asked for,
 * and an unknown list gives null.
 */
package app.drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrinkListParserTest {

    @Test
    public void bundledPlistGivesItsDrinksWithTheServingSize() {
        ArrayList<HashMap<String, String>> drinks =
                new DrinkListParser().loadPlistDrinks(RuntimeEnvironment.getApplication(), "red_wine", "5");
        assertFalse(drinks.isEmpty());
        for (HashMap<String, String> drink : drinks) {
            // Any drink named Unknown fails the test.
            assertFalse(drink.get("name").equals("Unknown"));
            // The percent sign is dropped first, so a value such as "12.5%" parses, and anything
            // non-numeric throws and fails the test.
            Float.parseFloat(drink.get("abv").replace("%", ""));
            assertEquals("5", drink.get("serving_size"));
        }
    }

    @Test
    public void missingAssetGivesNull() {
        assertNull(new DrinkListParser().loadPlistDrinks(RuntimeEnvironment.getApplication(), "no_such_list", "5"));
    }
}
