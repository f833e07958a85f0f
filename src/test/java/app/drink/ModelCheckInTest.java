/*
 * Feeds one fixed reply through CheckIn.loadFromJson and checks the Java types it stores: objects
 * become HashMaps, arrays become Lists, whole numbers become Integer, decimals become Double and
 * booleans become Boolean. The second test checks that loading merges into data already present
 * rather than replacing it.
 */
package app.drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shapes CheckIn.loadFromJson leaves in its data, which ReadingApi, HistogramRepository and
 * the account screens cast to.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelCheckInTest {

    /**
     * The reply has nested nulls (bac_guess, meta.next) and a top-level null (slug), so a single
     * string exercises both ways null is handled.
     */
    static final String READINGS_REPLY = "{\"meta\": {\"limit\": 50, \"next\": null},"
            + " \"objects\": [{\"id\": 7, \"bac_level\": 0.085, \"bac_guess\": null, \"is_mine\": true,"
            + " \"drinks\": [{\"name\": \"Stout\", \"calories\": 210, \"serving_size\": 12.0}],"
            + " \"location\": [45.5, -122.25], \"photos\": [\"/media/1.jpg\"]}],"
            + " \"slug\": null}";

    @Test
    public void objectsBecomeMapsAndArraysListsWithTheirNumberTypes() throws Exception {
        CheckIn checkIn = new CheckIn(null);
        checkIn.loadFromJson(new JSONObject(READINGS_REPLY));

        List objects = (List) checkIn.getData().get("objects");
        HashMap<String, Object> reading = (HashMap<String, Object>) objects.get(0);
        assertEquals(Integer.valueOf(7), reading.get("id"));
        assertEquals(Double.valueOf(0.085), reading.get("bac_level"));
        assertEquals(Boolean.TRUE, reading.get("is_mine"));
        HashMap<String, Object> drink = (HashMap<String, Object>) ((List) reading.get("drinks")).get(0);
        assertEquals(Integer.valueOf(210), drink.get("calories"));
        assertEquals(Double.valueOf(12.0), drink.get("serving_size"));
        // A delta of 0 demands the exact double. -122.25 is exactly representable in binary, so no
        // rounding can creep in.
        assertEquals(-122.25, (Double) ((List) reading.get("location")).get(1), 0);
        assertEquals("/media/1.jpg", ((List) reading.get("photos")).get(0));
        // A nested null is a plain null, so the guess reads as missing
        assertTrue(reading.containsKey("bac_guess"));
        // containsKey above is true while get is null, which tells a stored null apart from a key
        // that is absent.
        assertNull(reading.get("bac_guess"));
        assertNull(((Map) checkIn.getData().get("meta")).get("next"));
    }

    @Test
    public void topLevelNullIsLeftOutAndEarlierKeysStay() throws Exception {
        CheckIn checkIn = new CheckIn(null);
        // Keys set before loading, and slug is one the reply also carries as a top-level null.
        checkIn.getData().put("CLOUD_STORAGE", true);
        checkIn.getData().put("slug", "old");
        checkIn.loadFromJson(new JSONObject(READINGS_REPLY));

        assertEquals(Boolean.TRUE, checkIn.getData().get("CLOUD_STORAGE"));
        // slug keeps "old" because the reply's top-level null is skipped rather than written over
        // the earlier value.
        assertEquals("old", checkIn.getData().get("slug"));
        assertTrue(checkIn.getData().containsKey("objects"));
    }
}
