/*
 * Stand-in for the barcode scanner integration's scan result, under the shrunk name the app uses.
 */
package com.b.a.a.a;

public class b {
    /** The scanned text. */
    public final String a;

    b(String contents) {
        a = contents;
    }
}
