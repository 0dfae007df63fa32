/*
 * Chooses the launcher grid from a screen size in inches: the constructor picks one of four fixed
 * layouts and the getters only read them back. In every branch cellCount equals columns times
 * rows, and portrait and landscape get the same grid.
 */
package com.alvavo.asimplelauncher;

import android.util.Log;

/**
 * A class that helps figure out the size and number of the frames per row/count (the 'cells') of the screen, based on the inches and portrait/landscape
 */
public class ScreenFrame {

    public static final String TAG = "ScreenFrame";

    private int cellCount;
    private int colCountPortrait;
    private int rowCountPortrait;
    private int colCountLandscape;
    private int rowCountLandscape;

    public ScreenFrame(double inches) {
        Log.i(TAG, "ScreenFrame(), starting, inches: " + inches);

        // Bounds are strict, so exactly 6.9 inches falls through to the 3 by 4 phone grid, while
        // 10.0 inches fails this test, passes the 8.9 test and gets 5 by 6 with 30 cells.
        if (inches > 10.5) {
            cellCount = 35;
            colCountPortrait = 5;
            rowCountPortrait = 7;
            colCountLandscape = 5;
            rowCountLandscape = 7;
        } else if (inches > 8.9) {
            cellCount = 30;
            colCountPortrait = 5;
            rowCountPortrait = 6;
            colCountLandscape = 5;
            rowCountLandscape = 6;
        } else if (inches > 6.9) {
            cellCount = 20;
            colCountPortrait = 4;
            rowCountPortrait = 5;
            colCountLandscape = 4;
            rowCountLandscape = 5;
        } else {
            //handle like phone
            cellCount = 12;
            colCountPortrait = 3;
            rowCountPortrait = 4;
            colCountLandscape = 3;
            rowCountLandscape = 4;
        }
    }

    public int getCellCount() {
        return cellCount;
    }

    public int getColCountPortrait() {
        return colCountPortrait;
    }

    public int getRowCountPortrait() {
        return rowCountPortrait;
    }

    public int getColCountLandscape() {
        return colCountLandscape;
    }

    public int getRowCountLandscape() {
        return rowCountLandscape;
    }

}
