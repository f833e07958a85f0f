package com.renbetec.renbetec_mobile.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The drink provider, asked by Android's ContentResolver under its manifest authority, answers
 * from the full-text drink table that is seeded from the bundled drink lists.
 */
@RunWith(RobolectricTestRunner.class)
public class DrinksProviderTest {

    private static final String BASE = "content://com.renbetec.renbetec_mobile.provider.DrinkProvider/";

    @Test
    public void providerAnswersDrinkSearchesRowLookupsAndSuggestions() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri drinks = Uri.parse(BASE + "drinks");

        // The table is seeded on a thread of its own once the database is created; Jagermeister is
        // the last drink of the last list.
        for (int i = 0; i < 1000 && names(resolver.query(drinks, null, null, new String[] {"jager"}, null), 1).isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> names = names(resolver.query(drinks, null, null, new String[] {"Bud"}, null), 1);
        assertEquals(2, names.size());
        assertTrue(names.contains("Budweiser") && names.contains("Bud Light"));
        assertEquals("vnd.android.cursor.dir/vnd.renbetec.renbetec_mobile", resolver.getType(drinks));

        Cursor found = resolver.query(drinks, null, null, new String[] {"merlot"}, null);
        long id = found.getLong(0);
        found.close();
        Cursor row = resolver.query(Uri.parse(BASE + "drinks/" + id), null, null, null, null);
        assertEquals("Merlot", row.getString(0));
        row.close();

        Cursor suggestions = resolver.query(Uri.parse(BASE + SearchManager.SUGGEST_URI_PATH_QUERY + "/pin"),
                null, " ?", new String[] {"Pinot"}, null);
        assertEquals(2, suggestions.getCount());
        assertEquals(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, suggestions.getColumnName(2));
        assertEquals(SearchManager.SUGGEST_MIME_TYPE,
                resolver.getType(Uri.parse(BASE + SearchManager.SUGGEST_URI_PATH_QUERY)));
        suggestions.close();

        // A query with no match answers null, and a suggestion query without its text is refused.
        assertEquals(null, resolver.query(drinks, null, null, new String[] {"absinthe"}, null));
        try {
            resolver.query(Uri.parse(BASE + SearchManager.SUGGEST_URI_PATH_QUERY), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    private static List<String> names(Cursor cursor, int column) {
        List<String> names = new ArrayList<String>();
        if (cursor != null) {
            do {
                names.add(cursor.getString(column));
            } while (cursor.moveToNext());
            cursor.close();
        }
        return names;
    }
}
