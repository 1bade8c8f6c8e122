/*
 * Stand-in for Play Services Vision's Barcode (not served): a code that a scanner read, with the text
 * it holds.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {

    public String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}
