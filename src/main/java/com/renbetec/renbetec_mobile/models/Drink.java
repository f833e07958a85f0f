/*
 * Holds one logged drink and passes it between Android components as a Parcelable, by packing
 * every field into a Bundle under the key constants. writeToParcel and the Parcel constructor must
 * use the same keys, and CREATOR calls that constructor on the reading side.
 */
package com.renbetec.renbetec_mobile.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Drink implements Parcelable {

    public String name;

    public Date dateAdded;

    public float ouncesOfAlcohol;

    // Serving size
    public float servingSize;

    // Calories of a single serving
    public int calories;

    public static final String NAME_KEY = "name";

    public static final String DATE_ADDED_KEY = "dateadded";
    public static final String OUNCES_OF_ALCOHOL_KEY = "abv";
    public static final String SERVING_SIZE_KEY = "serving_size";
    public static final String CALORIES_KEY = "calories";

    /**
     * Leaves dateAdded null. writeToParcel calls dateAdded.getTime(), so a Drink made this way
     * needs a date before it is written.
     */
    public Drink() {

    }

    public Drink(Parcel in) {
        Bundle bundle = in.readBundle();
        name = bundle.getString(NAME_KEY);
        // Stored as epoch milliseconds. A missing key reads back as 0.
        dateAdded = new Date(bundle.getLong(DATE_ADDED_KEY));
        ouncesOfAlcohol = bundle.getFloat(OUNCES_OF_ALCOHOL_KEY);
        servingSize = bundle.getFloat(SERVING_SIZE_KEY);
        calories = bundle.getInt(CALORIES_KEY);
    }

    /**
     * dateAdded is set to the current time.
     */
    public Drink(String name, float ouncesOfAlcohol, float servingOz, int cal) {
        this.name = name;
        dateAdded = new Date();
        this.ouncesOfAlcohol = ouncesOfAlcohol;
        servingSize = servingOz;
        calories = cal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes a single Bundle, so the keys, not the field order, decide how values are read back. A
     * null dateAdded throws NullPointerException here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle b = new Bundle();
        b.putString(NAME_KEY, name);
        b.putLong(DATE_ADDED_KEY, dateAdded.getTime());
        b.putFloat(OUNCES_OF_ALCOHOL_KEY, ouncesOfAlcohol);
        b.putFloat(SERVING_SIZE_KEY, servingSize);
        b.putInt(CALORIES_KEY, calories);
        dest.writeBundle(b);
    }

    public static final Parcelable.Creator<Drink> CREATOR = new Parcelable.Creator() {
        public Drink createFromParcel(Parcel in) {
            return new Drink(in);
        }

        public Drink[] newArray(int size) {
            return new Drink[size];
        }
    };
}
