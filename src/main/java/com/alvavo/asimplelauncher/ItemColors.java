/*
 * Picks a fixed foreground and background color pair for an item from a seed string, so the same
 * text always gets the same colors. The constructor sums the characters as signed bytes, takes the
 * sum modulo 100 and chooses one of ten pairs by range. The setters can overwrite the result
 * afterwards.
 */
package com.alvavo.asimplelauncher;

import android.util.Log;

/**
 * Class to generate colors for items based on a seed string
 */
public class ItemColors {
    public static final String TAG = "ItemColors";

    private String seedText;
    private int foreground = 0xffffffff;
    private int background = 0xff000000;

    public ItemColors(String seedText) {
        Log.i(TAG, "ItemColors(), creating a new one");
        this.seedText = seedText;

        int value = 0;
        for (char c : seedText.toCharArray()) {
            // Each char is cast to a signed byte, so a character above 127 adds its low 8 bits as
            // a value in -128..127, for example 233 adds -23. A negative total gives a negative
            // remainder, which falls to the last else.
            value += (byte) c;
        }
        // For "ab" the sum is 97 + 98 = 195 and the remainder is 95, which selects the first pair;
        // an empty seed gives 0 and the last pair.
        int remainder = value % 100;
        Log.d(TAG, "ItemColors(), string: " + seedText + "; value: " + value + "; remainder: " + remainder);

        if (remainder > 90) {
            foreground = 0xffefd469;
            background = 0xff093145;
        } else if (remainder > 80) {
            foreground = 0xffdfffdf;
            background = 0xff829356;
        } else if (remainder > 70) {
            foreground = 0xffffffff;
            background = 0xff107896;
        } else if (remainder > 60) {
            foreground = 0xffffffaf;
            background = 0xffbca136;
        } else if (remainder > 50) {
            foreground = 0xffffffff;
            background = 0xffc2571a;
        } else if (remainder > 40) {
            foreground = 0xffffffff;
            background = 0xff9a2617;
        } else if (remainder > 30) {
            foreground = 0xff373d3f;
            background = 0xfff2f3f4;
        } else if (remainder > 20) {
            foreground = 0xffeedede;
            background = 0xff46211a;
        } else if (remainder > 10) {
            foreground = 0xffaebf58;
            background = 0xff598234;
        } else {
            foreground = 0xff003b46;
            background = 0xffc4dfe6;
        }

    }

    public int getForeground() {
        return foreground;
    }

    public void setForeground(int foreground) {
        this.foreground = foreground;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

}
