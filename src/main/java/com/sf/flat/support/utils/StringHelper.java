package com.sf.flat.support.utils;

public class StringHelper {
    /**
     * True for null, empty or blank.
     */
    public static boolean isEmptyContent(String str) {
        return str == null || str.trim().isEmpty();
    }
}
