package app.drink;

import android.location.Location;

import com.renbetec.renbetec_mobile.models.Drink;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One breath reading: the measured BAC in percent (g/dL), the user's guess, when and where it was
 * taken, and what was tagged to it. A new reading has the current time, an empty note and empty
 * drink and photo lists, never null.
 */
public class Reading {
    // Server id; 0 until the reading is saved
    public int id;
    public float bac;
    public float bacGuess;
    public Date date = new Date();
    // Own reading, or one taken for a friend
    public boolean mine;
    // The user waited 15 minutes before blowing
    public boolean verified;
    public String note = "";
    public List<Drink> drinks = new ArrayList<Drink>();
    public ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
    public Location location;
    // Public share id; null until the server has stored the reading
    public String slug;
    // Set to true once the reading comes from or is stored on the server
    public Boolean saved;
    // An existing reading opened for viewing
    public boolean isOldReading;
    public boolean skipLocation;

    public Reading() {
    }

    /**
     * A copy with its own lists, date and location, so edits to the copy do not reach this
     * reading. The Drink and PhotoItem objects are shared.
     */
    public Reading copy() {
        Reading r = new Reading();
        r.id = id;
        r.bac = bac;
        r.bacGuess = bacGuess;
        r.date = date == null ? null : new Date(date.getTime());
        r.mine = mine;
        r.verified = verified;
        r.note = note;
        r.drinks = new ArrayList<Drink>(drinks);
        r.photos = new ArrayList<PhotoItem>(photos);
        r.location = location == null ? null : new Location(location);
        r.slug = slug;
        r.saved = saved;
        r.isOldReading = isOldReading;
        r.skipLocation = skipLocation;
        return r;
    }
}
