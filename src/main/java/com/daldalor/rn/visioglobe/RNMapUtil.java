/*
 * Converts values between the React Native bridge types and plain Java values: ReadableArray and
 * ReadableMap become Object[] and Map<String, Object>, and these go back into WritableArray and
 * WritableMap. toArray and toMap call each other for nested containers, as do toWritableArray and
 * toWritableMap. Bridge numbers always come in as Double, while the outgoing direction accepts
 * Double and Integer. Values of any type not listed in a method's checks are dropped.
 */
package com.daldalor.rn.visioglobe;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;

public class RNMapUtil {

    /**
     * Builds an array of the same size and fills each slot by the element's bridge type. Every
     * number becomes a Double, so a JS value 3 is stored as 3.0, and a nested map or array is
     * converted recursively.
     */
    public static Object[] toArray(ReadableArray readableArray) {

        Object[] o = new Object[readableArray.size()];

        for (int i = 0; i < readableArray.size(); i++) {
            ReadableType type = readableArray.getType(i);

            switch (type) {
                case Null:
                    o[i] = null;
                    break;
                case Boolean:
                    o[i] = readableArray.getBoolean(i);
                    break;
                case Number:
                    o[i] = readableArray.getDouble(i);
                    break;
                case String:
                    o[i] = readableArray.getString(i);
                    break;
                case Map:
                    o[i] = toMap(readableArray.getMap(i));
                    break;
                case Array:
                    o[i] = toArray(readableArray.getArray(i));
                    break;
            }
        }

        return o;
    }

    /**
     * Each element is tested against every type in turn, but the types are disjoint, so at most
     * one push happens per element. An element of another type, such as Long, Float or a List,
     * pushes nothing, so the result then has fewer elements than data and later elements move to
     * lower indices.
     */
    public static WritableArray toWritableArray(Object[] data) {

        WritableArray arr = Arguments.createArray();

        for (int i=0; i<data.length; ++i) {

            Object o = data[i];
            if (o == null) {
                arr.pushNull();
            }
            if (o instanceof Boolean) {
                arr.pushBoolean((Boolean) o);
            }
            if (o instanceof Double) {
                arr.pushDouble((Double) o);
            }
            if (o instanceof Integer) {
                arr.pushInt((Integer) o);
            }
            if (o instanceof String) {
                arr.pushString((String) o);
            }
            if (o instanceof Map) {
                // The cast is unchecked, so the map's keys are assumed to be Strings.
                arr.pushMap(toWritableMap((Map<String, Object>) o));
            }
            // Only arrays of objects are converted; primitive arrays add nothing.
            if (o instanceof Object[]) {
                arr.pushArray(toWritableArray((Object[]) o));
            }
        }
        return arr;
    }

    /**
     * Walks the keys with the bridge iterator into a HashMap, so key order is not kept. A Null
     * value is stored under its key, so containsKey still reports it, and nested maps and arrays
     * are converted recursively.
     */
    public static Map<String, Object> toMap(ReadableMap readableMap) {
        Map<String, Object> map = new HashMap<>();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();

        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = readableMap.getType(key);
            switch (type) {
                case Null:
                    map.put(key, null);
                    break;
                case Boolean:
                    map.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    map.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    map.put(key, readableMap.getString(key));
                    break;
                case Map:
                    map.put(key, toMap(readableMap.getMap(key)));
                    break;
                case Array:
                    map.put(key, toArray(readableMap.getArray(key)));
                    break;
            }
        }

        return map;
    }

    /**
     * data must not be null, since its entrySet is read directly. The else-if chain skips values
     * of unlisted types, so their keys are absent from the result.
     */
    public static WritableMap toWritableMap(Map<String, Object> data) {

        WritableMap map = Arguments.createMap();

        //noinspection ConstantConditions
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object o = entry.getValue();
            if (o == null) {
                map.putNull(entry.getKey());
            } else if (o instanceof Boolean) {
                map.putBoolean(entry.getKey(), (Boolean) o);
            } else if (o instanceof Double) {
                map.putDouble(entry.getKey(), (Double) o);
            } else if (o instanceof Integer) {
                map.putInt(entry.getKey(), (Integer) o);
            } else if (o instanceof String) {
                map.putString(entry.getKey(), (String) o);
            } else if (o instanceof Map) {
                map.putMap(entry.getKey(), toWritableMap((Map<String, Object>) o));
            } else if (o instanceof Object[]) {
                map.putArray(entry.getKey(), toWritableArray((Object[]) o));
            }
        }

        return map;
    }
}
