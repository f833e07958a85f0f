/*
 * Passes a list reading to ReadingDetailFragment.setupWithReading, edits the reading left in
 * ConnectionState.reading, and checks two things: the detail holds that same object, and the
 * listed reading keeps its own values and its own lists.
 */
package app.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.drink.ConnectionState;
import app.drink.PhotoItem;
import app.drink.Reading;

import com.renbetec.renbetec_mobile.models.Drink;

/**
 * A reading opened from the results list is edited in the detail screen; the list's own reading
 * must not change with it.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelReadingCopyTest {

    @Test
    public void detailEditsACopyKeptApartFromTheListsReading() {
        ConnectionState.getInstance().context = RuntimeEnvironment.getApplication();
        // Cleared first, so the reading read back can only be the one that setupWithReading
        // stored.
        ConnectionState.getInstance().reading = null;
        Reading listed = new Reading();
        listed.bac = 0.0859f;
        listed.note = "first";
        listed.drinks.add(new Drink());
        listed.photos.add(new PhotoItem("http://127.0.0.1/1.jpg", null));

        ReadingDetailFragment detail = new ReadingDetailFragment();
        detail.setupWithReading(listed);
        Reading edited = ConnectionState.getInstance().reading;
        edited.drinks.clear();
        edited.photos.add(new PhotoItem(null, null));
        edited.note = "changed";
        edited.mine = true;

        assertSame(detail.reading, edited);
        assertNotSame(listed, edited);
        // The listed reading's 0.0859 shows up on the copy as 0.085, cut to three decimals rather
        // than rounded to 0.086. The original keeps 0.0859.
        assertEquals(0.085f, edited.bac, 0f);
        assertEquals(0.0859f, listed.bac, 0f);
        // The copy's drinks were cleared and a photo was added. The listed reading still has one
        // of each, so the lists were not shared.
        assertEquals(1, listed.drinks.size());
        assertEquals(1, listed.photos.size());
        assertEquals("first", listed.note);
        assertEquals(false, listed.mine);
    }
}
