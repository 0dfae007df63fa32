package com.alvavo.asimplelauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Random;

/**
 * Static helpers shared by the screens: screen measures, colour darkness, intent logging and
 * package checks.
 */
public class Util {

    public static final String TAG = "Util";

    private static final Random random = new Random();

    /**
     * A random int between min and max, both included.
     */
    public static int randInt(int min, int max) {
        // nextInt's bound is exclusive, hence the +1: randInt(1, 6) gives 1 to 6. If max is below
        // min the bound is not positive and nextInt throws.
        return random.nextInt((max - min) + 1) + min;
    }

    /**
     * Every extra of the intent as "key: value; ", for the log.
     */
    public static String showAllExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        // getExtras gives null for an intent without extras, so that case is answered before
        // iterating.
        if (extras == null) {
            return "no extras";
        }
        StringBuilder all = new StringBuilder();
        for (String key : extras.keySet()) {
            all.append(key).append(": ").append(extras.get(key)).append("; ");
        }
        return all.toString();
    }

    /**
     * The screen's diagonal in inches, from its size in pixels and its pixel densities.
     */
    public static double getScreenInches(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixels over dots per inch gives inches per side, e.g. 1080 px / 420 dpi ≈ 2.57 in and
        // 1920 / 420 ≈ 4.57 in.
        double x = dm.widthPixels / dm.xdpi;
        double y = dm.heightPixels / dm.ydpi;
        // Diagonal by Pythagoras: sqrt(2.57² + 4.57²) ≈ 5.25 in.
        double inches = Math.sqrt(x * x + y * y);
        Log.i(TAG, "getScreenInches(), inches: " + inches);
        return inches;
    }

    /**
     * The status bar's height in pixels, or 0 where the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier answers 0 when no such resource exists, hence the fallback to 0.
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // densityDpi over 160 is the scale, e.g. 10 dp at 480 dpi is 30 px. The float cast keeps
        // 240 / 160 at 1.5 instead of 1.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * The number of dp that the given pixels make on this screen.
     */
    public static int getDp(Context context, int pixels) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The cast truncates: 100 px at 240 dpi is 66.67 dp, returned as 66.
        return (int) (pixels / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    public static boolean isColorDark(int color) {
        // Exactly 0.5 counts as dark. Mid-grey 0xFF808080 gives 1 - 128/255 ≈ 0.498, so it is
        // light.
        return darkness(color) >= 0.5;
    }

    /**
     * How dark the colour is, from 0 (white) to 10 (black).
     */
    public static int howColorDark(int color) {
        // e.g. mid-grey's 0.498 becomes 4.98 and rounds to 5.
        return (int) Math.round(darkness(color) * 10);
    }

    // 1 less the colour's luminance, so 0 is white and 1 is black
    private static double darkness(int color) {
        // The weights sum to 1, so the result stays within 0..1. Alpha is ignored.
        return 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "isAppInstalled(), not installed: " + packageName);
            return false;
        }
    }
}
