/*
 * Parses a JSON object into a map of its top-level values and, for analytics, into a Bundle whose
 * entries are typed by each value's Java class.
 */
package com.dravorio.sdk.utils;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the JSON text Unity passes into the forms the analytics clients take. Empty or malformed
 * text gives null.
 */
public class Convert {

    public static Bundle json2Bundle(String json) {
        Map<String, Object> map = json2Map(json);
        if (map == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> item : map.entrySet()) {
            Object value = item.getValue();
            // Integer and Long are tested before Number so that whole numbers keep their type;
            // {"lv":3,"score":2.5,"vip":true,"tags":[1]} becomes int 3, double 2.5, boolean true
            // and the string "[1]".
            if (value instanceof Integer) {
                bundle.putInt(item.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(item.getKey(), (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(item.getKey(), ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(item.getKey(), (Boolean) value);
            } else {
                bundle.putString(item.getKey(), String.valueOf(value));
            }
        }
        return bundle;
    }

    public static Map<String, Object> json2Map(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            // Only top-level keys are copied, so nested objects and arrays stay JSONObject and
            // JSONArray values, and the HashMap keeps no key order.
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
            return map;
        } catch (JSONException e) {
            Logger.w("Not a JSON object: " + json);
            return null;
        }
    }
}
