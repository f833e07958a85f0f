/*
 * Builds on the page and reading from DrinksTestSupport. Three drinks are put on the reading, and
 * the page's edit drinks button starts EditDrinkActivity for a result. The test then drives the
 * list, the detail view, multi-row delete and TorviNorActivity as the picker. Each result is
 * handed back by hand through returnTo and returnToPage, and the final list is checked on the
 * reading and on the page's button. The private helpers read the editor's list rows and its detail
 * texts.
 */
package com.renbetec.renbetec_mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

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
 * Editing a reading's drinks from the metadata page: the list, a drink's detail and back, deleting
 * checked drinks, adding one through the picker from the empty list, and the edited list returned
 * to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class DrinksEditListTest extends DrinksTestSupport {

    @Test
    public void drinksDeletedAfterADetailAndOneAddedComeBackToThePage() {
        // The third argument is the serving size and the fourth the calories, as the detail view
        // later shows Merlot's as 5.0oz and 123.
        reading.drinks.add(new Drink("Stout", 0.6f, 12f, 210));
        reading.drinks.add(new Drink("Merlot", 0.675f, 5f, 123));
        reading.drinks.add(new Drink("Mojito", 0.78f, 6f, 217));

        IntentForResult started = tapOnPage(R.id.metadata_page_edit_drink_button);
        // The page starts the editor for a result under this code, and the same IntentForResult
        // later carries the edited list back.
        assertEquals(6431, started.requestCode);
        EditDrinkActivity editor = open(EditDrinkActivity.class, started);
        // Rows are read only after idle, so work posted to the main looper while the screen opened
        // has run.
        idle();
        assertEquals(Arrays.asList("Stout", "Merlot", "Mojito"), shown(editor));

        // Row 1 is Merlot, the second drink added, so the detail shows its values.
        tapRow(list(editor), 1);
        assertEquals("Merlot", text(editor, R.id.editDetailNameText));
        assertEquals("5.0oz", text(editor, R.id.editDetailServingsText));
        assertEquals("123", text(editor, R.id.editDetailCaloriesText));
        // Back from the detail returns to the same unchanged list and does not leave the editor.
        editor.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Stout", "Merlot", "Mojito"), shown(editor));

        // Long press checks a drink and opens the delete action; all three go.
        for (int i = 0; i < 3; i++) {
            // Each of rows 0 to 2 is checked, so the delete action below removes the whole list.
            list(editor).setItemChecked(i, true);
        }
        idle();
        // The delete item is looked up from the window's decor view; clicking it removes every
        // checked drink from drinkListFragment.drinks.
        editor.getWindow().getDecorView().findViewById(R.id.menu_item_delete_drink).performClick();
        idle();
        assertEquals(Collections.emptyList(), editor.drinkListFragment.drinks);
        // An empty list is shown as a single placeholder row, not as no rows.
        assertEquals(Collections.singletonList("No drinks added. Tap here to add one."), shown(editor));
        // Delete on the checked placeholder row removes nothing.
        list(editor).setItemChecked(0, true);
        idle();
        editor.getWindow().getDecorView().findViewById(R.id.menu_item_delete_drink).performClick();
        idle();
        assertEquals(Collections.singletonList("No drinks added. Tap here to add one."), shown(editor));

        // The empty row opens the picker; leaving it with Back adds nothing.
        tapRow(list(editor), 0);
        IntentForResult picking = shadowOf(editor).getNextStartedActivityForResult();
        TorviNorActivity picker = open(TorviNorActivity.class, picking);
        idle();
        picker.onBackPressed();
        // returnTo delivers the picker's answer to the editor under the picking request code, as
        // Android would after the picker finishes.
        returnTo(editor, picking, picker);
        assertEquals(Collections.singletonList("No drinks added. Tap here to add one."), shown(editor));

        // Again, a cocktail this time: Margarita.
        tapRow(list(editor), 0);
        picking = shadowOf(editor).getNextStartedActivityForResult();
        picker = open(TorviNorActivity.class, picking);
        idle();
        // Row 2 of the main list and row 0 of its sub list select the Margarita that the editor
        // then shows, and Done returns it.
        tapRow((ListView) picker.findViewById(R.id.fragment_tag_drink_list_id), 2);
        tapRow((ListView) picker.findViewById(R.id.fragment_tag_drink_sub_list_id), 0);
        shadowOf(picker).clickMenuItem(R.id.action_done);
        returnTo(editor, picking, picker);
        assertEquals(Collections.singletonList("Margarita"), shown(editor));

        editor.onBackPressed();
        // Back from the editor sends the edited list to the page, which replaces the reading's
        // drinks and relabels the drinks button.
        returnToPage(started, editor);
        assertEquals(1, reading.drinks.size());
        assertEquals("Margarita", reading.drinks.get(0).name);
        // The serving size of 6 comes from the picker's Margarita entry and is compared with no
        // tolerance.
        assertEquals(6f, reading.drinks.get(0).servingSize, 0f);
        assertEquals("1 drink", drinkButtonText());
    }

    private static ListView list(EditDrinkActivity editor) {
        return (ListView) editor.findViewById(android.R.id.list);
    }

    /**
     * Reads the text of each visible list row, the placeholder row included.
     */
    private static java.util.List<String> shown(EditDrinkActivity editor) {
        return rows(list(editor), R.id.drink_list_item_textview);
    }

    private static String text(EditDrinkActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }
}
