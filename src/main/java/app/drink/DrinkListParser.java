/*
 * Turns bundled assets into lists of string maps that describe drinks. loadPlistDrinks reads a
 * plist array of dictionaries, fills name, abv and calories with defaults when they are absent,
 * and tags every entry with the given serving size. parseXml reads "drinktypedata" elements and
 * copies five child texts through putElementText. Both return null when the asset cannot be opened
 * or parsed. loadPlistDrinks also stores its result in the drinks field, replacing any earlier
 * list.
 */
package app.drink;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

public class DrinkListParser {

    static {
        String[] drinkTypes = {
                "beer-abv",
                "mixed",
                "red_wine",
                "white_wine",
                "shots-martinis"
        };
    }

    public ArrayList<HashMap<String, String>> drinks;

    public ArrayList<HashMap<String, String>> loadPlistDrinks(Context context, String assetName, String servingSize) {
        // The field is reset before reading, so after a failure it holds an empty or partial list
        // while the method returns null.
        drinks = new ArrayList<>();

        try (InputStream is = context.getAssets().open(assetName + ".plist")) {
            NSObject plist = ParseUtils.parsePlist(is);
            if (plist.getClass().equals(NSArray.class)) {
                NSArray array = (NSArray)plist;
                for(NSObject value : array.getArray()) {

                    HashMap<String, String> item = new HashMap<String, String>();
                    // Array elements that are not dictionaries are skipped rather than added with
                    // defaults. A top-level value that is not an array gives an empty list.
                    if (value.getClass().equals(NSDictionary.class)) {
                        NSDictionary dict = (NSDictionary)value;
                        NSObject name = dict.getHashMap().get("name");
                        NSObject abv = dict.getHashMap().get("abv");
                        NSObject calories = dict.getHashMap().get("calories");
                        if (name != null) {
                            item.put("name", name.toString());
                        } else {
                            item.put("name", "Unknown");
                        }

                        if (abv != null) {
                            // Values are stored in the plist object's string form; a missing name
                            // becomes "Unknown", and missing abv or calories become "0".
                            item.put("abv", abv.toString());
                        } else {
                            item.put("abv", "0");
                        }

                        if (calories != null) {
                            item.put("calories", calories.toString());
                        } else {
                            item.put("calories", "0");
                        }

                        // Every entry gets the same serving size; a null servingSize stores "0".
                        if (servingSize != null) {
                            item.put("serving_size", servingSize);
                        } else {
                            item.put("serving_size", "0");
                        }
                        drinks.add(item);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return drinks;
    }

    // stores the trimmed text of the first <tag> child of the element
    public static void putElementText(HashMap<String, String> data, Element element, String tag) {
        // Takes only the first child node of the first matching element. A missing tag, or a tag
        // with no child, throws a NullPointerException that parseXml does not catch.
        data.put(tag,
                ((Element) element.getElementsByTagName(tag).
                        item(0)).getChildNodes().
                        item(0).
                        getNodeValue().
                        trim());
    }

    public ArrayList<HashMap<String, String>> parseXml(Context context, String assetName) {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Entity references are kept as their own nodes instead of being expanded into the
        // surrounding text.
        documentBuilderFactory.setExpandEntityReferences(false);
        DocumentBuilder documentBuilder = null;
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;
        }

        InputStream inputStream = null;
        Document document = null;
        try {
            inputStream = context.getAssets().open(assetName);
            try {
                document = documentBuilder.parse(inputStream);
            } catch (SAXException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs whether parsing succeeds or throws; an IOException from close falls to the
                // outer catch, which returns null.
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        ArrayList<HashMap<String, String>> drinks = new ArrayList<HashMap<String, String>>();

        // normalize merges adjacent text nodes, so the first child read by putElementText holds an
        // element's whole text.
        document.getDocumentElement().normalize();
        NodeList nodeList = document.getElementsByTagName("drinktypedata");
        for (int i = 0; i < nodeList.getLength(); i++) {
            HashMap<String, String> data = new HashMap<String, String>();
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element)node;
                putElementText(data, element, "id");
                putElementText(data, element, "drink_type");
                putElementText(data, element, "icon");
                putElementText(data, element, "title");
                putElementText(data, element, "serving_size");

                drinks.add(data);
            }
        }

        return drinks;
    }
}
