package app.drink;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns server JSON into plain maps and lists, and reads the drink plists.
 */
public class ParseUtils {

    /**
     * Objects become HashMaps and arrays ArrayLists, at every depth; numbers, booleans and strings
     * stay as org.json parsed them. Nested JSON nulls become null, while top-level nulls are left
     * out, since CheckIn merges the map into a Hashtable.
     */
    public static Map<String, Object> convertToMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = convert(json.get(key));
            if (value != null) map.put(key, value);
        }
        return map;
    }

    public static List toList(JSONArray json) throws JSONException {
        ArrayList<Object> list = new ArrayList<Object>(json.length());
        for (int i = 0; i < json.length(); i++) {
            list.add(convert(json.get(i)));
        }
        return list;
    }

    static Object convert(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, convert(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) return toList((JSONArray) value);
        if (value == JSONObject.NULL) return null;
        return value;
    }

    /**
     * Parses a plist in any of the formats dd-plist reads (XML, binary, ASCII).
     */
    public static NSObject parsePlist(InputStream in) throws Exception {
        return PropertyListParser.parse(in);
    }
}
