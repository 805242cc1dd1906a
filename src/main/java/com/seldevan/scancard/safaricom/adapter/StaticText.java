/*
 * Holds one process-wide string in a static field, starting empty until set.
 */
package com.seldevan.scancard.safaricom.adapter;

public class StaticText {
    private static String value="";

    public static String getValue() {
        return value;
    }

    public static void setValue(String value) {
        StaticText.value = value;
    }
}
