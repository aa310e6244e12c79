// Stand-in for React Native (not served here): the type of a value that JavaScript passed.
package com.facebook.react.bridge;

public enum ReadableType {
    Null, Boolean, Number, String, Map, Array
}
