package com.alvavo.asimplelauncher;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds colour filters that rotate hue using the standard luminance-preserving hue matrix.
 */
public class ColorFilterGenerator {
    /**
     * Create a ColorMatrixColorFilter which transforms image hue by <code>degrees</code> degrees
     * @param degrees the targeted image hue
     * @return a ColorMatrixColorFilter which transforms the color accordingly
     */
    public static ColorFilter adjustHue(float degrees) {
        ColorMatrix cm = new ColorMatrix();
        adjustHue(cm, degrees);
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * Modify a ColorMatrix to transform image hue by <code>degrees</code> degrees
     * @param cm ColorMatrix that should be modified
     * @param degrees the targeted image hue
     */
    public static void adjustHue(ColorMatrix cm, float degrees) {
        // The input is clamped to [-180, 180] and converted to radians. For example, 90 becomes 90
        // / 180 × π ≈ 1.571, and 400 is clamped to 180, which gives π.
        degrees = cleanValue(degrees, 180f) / 180f * (float) Math.PI;
        // Zero leaves cm untouched, so the caller's matrix is not altered.
        if (degrees == 0) {
            return;
        }
        float cosVal = (float) Math.cos(degrees);
        float sinVal = (float) Math.sin(degrees);
        // The luminance weights 0.213, 0.715 and 0.072 sum to 1.0, so greys keep their brightness
        // under rotation.
        float lumR = 0.213f;
        float lumG = 0.715f;
        float lumB = 0.072f;
        float[] mat = new float[]
        {
            lumR + cosVal * (1 - lumR) + sinVal * (-lumR),lumG + cosVal * (-lumG) + sinVal * (-lumG),lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
            lumR + cosVal * (-lumR) + sinVal * (0.143f),lumG + cosVal * (1 - lumG) + sinVal * (0.140f),lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
            lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)),lumG + cosVal * (-lumG) + sinVal * (lumG),lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
            0f, 0f, 0f, 1f, 0f,
            0f, 0f, 0f, 0f, 1f };
        // The rotation is post-concatenated, so it applies after any transform already in cm.
        cm.postConcat(new ColorMatrix(mat));
    }

    /**
     * Clamps p_val to the range [-p_limit, p_limit]. For example, cleanValue(-250, 180) returns
     * -180.
     */
    protected static float cleanValue(float p_val, float p_limit)
    {
        return Math.min(p_limit, Math.max(-p_limit, p_val));
    }
}
