/*
 * Checks three pure rules with fixed inputs: the hue-rotation colour filter, the colours an item
 * gets from its seed text, and how a screen size in inches picks the home grid's size.
 */
package com.alvavo.asimplelauncher;

import static org.junit.Assert.*;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Reads the 4x5 colour matrix (20 floats, row by row) back out of the filter that the
     * generator returns.
     */
    private static float[] matrix(float degrees) {
        ColorMatrix cm = new ColorMatrix();
        ((ColorMatrixColorFilter) ColorFilterGenerator.adjustHue(degrees)).getColorMatrix(cm);
        return cm.getArray();
    }

    @Test
    public void hueFilterRotatesByTheClampedAngleAndKeepsGreys() {
        float[] quarter = matrix(90);
        // At 90 degrees the red row takes all of its output from blue, with no alpha or offset.
        assertArrayEquals(new float[]{0, 0, 1, 0, 0}, java.util.Arrays.copyOfRange(quarter, 0, 5), 1e-5f);
        for (int row = 0; row < 3; row++) {
            // Each colour row summing to 1 means a grey, with equal red, green and blue, keeps its
            // value.
            assertEquals(1f, quarter[5 * row] + quarter[5 * row + 1] + quarter[5 * row + 2], 1e-5f);
        }
        // 400 degrees gives the same matrix as 180, so the angle is clamped to 180 before
        // rotating.
        assertArrayEquals(matrix(180), matrix(400), 0f);
        // A zero angle gives the identity matrix.
        assertArrayEquals(new ColorMatrix().getArray(), matrix(0), 0f);
    }

    @Test
    public void itemColoursFollowTheBandOfTheSeedsRemainder() {
        // Each row gives a seed, then the foreground and background expected for it; 90 and 91
        // fall on either side of a band edge.
        Object[][] bands = {
                {"[", 0xffefd469, 0xff093145},   // 91
                {"Z", 0xffdfffdf, 0xff829356},   // 90
                {"AB", 0xff373d3f, 0xfff2f3f4},  // 131, remainder 31
                {"e", 0xff003b46, 0xffc4dfe6},   // 101, remainder 1
                {"\u00e9", 0xff003b46, 0xffc4dfe6}, // wraps to -23
        };
        for (Object[] band : bands) {
            ItemColors colors = new ItemColors((String) band[0]);
            assertEquals((String) band[0], (int) band[1], colors.getForeground());
            assertEquals((String) band[0], (int) band[2], colors.getBackground());
        }
    }

    @Test
    public void screenFrameBandsAreExclusiveOfTheirBounds() {
        // Each row is inches, cell count, columns, rows. Cells are columns times rows, for example
        // 4 x 5 = 20 for 7.0 inches. The rows sit on each side of the edges at 7, 9 and 10.5.
        double[][] bands = {{6.9, 12, 3, 4}, {7.0, 20, 4, 5}, {8.9, 20, 4, 5}, {9.0, 30, 5, 6},
                {10.5, 30, 5, 6}, {10.6, 35, 5, 7}};
        for (double[] band : bands) {
            ScreenFrame frame = new ScreenFrame(band[0]);
            assertEquals("inches " + band[0], (int) band[1], frame.getCellCount());
            assertEquals((int) band[2], frame.getColCountPortrait());
            assertEquals((int) band[3], frame.getRowCountPortrait());
            // Landscape is expected to use the same column and row counts as portrait.
            assertEquals((int) band[2], frame.getColCountLandscape());
            assertEquals((int) band[3], frame.getRowCountLandscape());
        }
    }
}
