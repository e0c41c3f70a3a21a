/*
 * Converts nested maps, lists and plain values to JSON text with org.json and back again.
 * getString walks the data through toJSON, and getObject parses one JSON value with JSONTokener
 * and rebuilds it through fromJSON. Map keys go through String.valueOf, so a round trip gives back
 * String keys: a map keyed by the Integer 1 comes back keyed "1".
 */
package com.adventnet.wms.common;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Writes data as JSON text and reads it back: maps become Hashtables and lists ArrayLists.
 * Strings, numbers and booleans stay; any other object is written as its toString().
 */
public class HttpDataWraper {

    public static String getString(Object data) {
        // valueToString also quotes a bare String, so getString("hi") gives "\"hi\"" and not hi.
        return JSONObject.valueToString(toJSON(data));
    }

    public static Object getObject(String data) {
        // nextValue reads only the first JSON value in the text.
        return fromJSON(new JSONTokener(data).nextValue());
    }

    private static Object toJSON(Object data) {
        if (data instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                // Keys that print alike, such as 1 and "1", land on one JSON key, and the entry
                // iterated later wins.
                json.put(String.valueOf(entry.getKey()), toJSON(entry.getValue()));
            }
            return json;
        }
        if (data instanceof List) {
            JSONArray json = new JSONArray();
            for (Object item : (List<?>) data) {
                json.put(toJSON(item));
            }
            return json;
        }
        if (data instanceof String || data instanceof Number || data instanceof Boolean) {
            return data;
        }
        // A null value becomes the text "null", which reads back as a String and not as null.
        return String.valueOf(data);
    }

    private static Object fromJSON(Object json) {
        if (json instanceof JSONObject) {
            Hashtable<String, Object> table = new Hashtable<String, Object>();
            for (String key : ((JSONObject) json).keySet()) {
                // JSON null arrives as JSONObject.NULL, not Java null, so Hashtable.put does not
                // reject it.
                table.put(key, fromJSON(((JSONObject) json).get(key)));
            }
            return table;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (JSONArray) json) {
                list.add(fromJSON(item));
            }
            return list;
        }
        // Numbers come back as whatever numeric type the parser picks, which need not be the type
        // that was written.
        return json;
    }
}
