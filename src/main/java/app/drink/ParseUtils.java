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

public class ParseUtils {

    // Parses a property list (XML or binary) into its root object.
    public static NSObject parsePlist(InputStream is) throws Exception {
        return PropertyListParser.parse(is);
    }

    // Turns a JSON object into a map, nested objects into maps and arrays into lists.
    public static Map<String, Object> convertToMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, convertValue(object.get(key)));
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            list.add(convertValue(array.get(i)));
        }
        return list;
    }

    private static Object convertValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return convertToMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value;
    }
}
