/*
 * Holds a check-in's fields in a Hashtable that getData creates on first use, plus the listener
 * that is told whether the check-in loaded or failed. Data arrives either wholesale through
 * loadFromJson, which merges every converted key, or selectively through putSupportedFields, which
 * copies a fixed list of keys. Both write through getData, so the table always exists before a
 * write.
 */
package app.drink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckIn {
    public CheckInListener listener;
    public Hashtable<String, Object> data;

    public Hashtable<String, Object> getData() {
        if (data == null) { data = new Hashtable<String, Object>(); }
        return data;
    }

    public void loadFromJson(JSONObject jsonData) {
        if (getData() == null) { data = new Hashtable<String, Object>(); }
        try {
            getData().putAll(ParseUtils.convertToMap(jsonData));
        } catch (JSONException e) {
            // A conversion failure returns before putAll, so the existing data is left unchanged.
            return;
        }
    }

    public void putSupportedFields(JSONObject jsonData) {
        if (getData() == null) { data = new Hashtable<String, Object>(); }

        Hashtable<String, Object> data = getData();

        ArrayList<String> supportedKeys = new ArrayList<String>(Arrays.asList(
                "person", "location", "bac_level_verified", "is_mine", "drinks",
                "timestamp", "photos", "id", "timezone", "bac_guess",
                "resource_uri", "slug", "bac_level", "note"
        ));

        if (jsonData == null) { return; }

        for (String key : supportedKeys) {
            try {
                // JSONObject.get throws for a key absent from jsonData; the exception is caught
                // per key, so the remaining keys are still copied.
                data.put(key, jsonData.get(key));
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public CheckIn(CheckInListener listener) {
        this.listener = listener;
    }

}
