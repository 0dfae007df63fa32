/*
 * Counts app launches in the "apprater" shared preferences and asks the user to rate the app once
 * enough launches and days have passed. app_launched is meant to be called on each launch. It
 * returns at once if "dontshowagain" is set; otherwise it raises the counter and records the
 * first-launch time. When both thresholds are met, it passes its own editor to showRateDialog
 * before committing. The dialog's three buttons open the store page, reset the counter through
 * resetLaunchCount, or set "dontshowagain" through that editor. The last choice makes every later
 * app_launched call return before counting.
 */
package com.alvavo.asimplelauncher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class AppRater {
    public static final String TAG = "AppRater";
    // Package name of this app, used to build the Play Store URL.
    private static final String APP_PNAME = BuildConfig.APPLICATION_ID;
    private static final String APP_TITLE = "A Simple Launcher";

    /**
     * Both thresholds must be met: for example, 8 launches within the first 3 days shows nothing,
     * and the prompt waits until day 28.
     */
    private static final int DAYS_UNTIL_PROMPT = 28;
    private static final int LAUNCHES_UNTIL_PROMPT = 8;

    public static void app_launched(Context mContext, int mColor1, int mColor2) {
        Log.i(TAG, "app_launched(), started");


        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        // Once the flag is set, the method returns before counting, so the stored count and date
        // stop changing.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0);
        // The count includes the current launch, so the first call stores 1.
        launch_count++;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // 0 is the default for a missing key, so only the first call records a time; the value
        // reaches storage with the final commit.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // 28 days is 28*24*60*60*1000 = 2,419,200,000 ms, which is above the int maximum of
            // 2,147,483,647, so the 24L makes the product long. The count keeps rising, so once
            // both conditions hold the dialog shows on every launch until a button resets or
            // disables it.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)) {
                Log.i(TAG, "app_launcher(), showing the rate dialog; deadline: " + (date_firstLaunch + (DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)));
                showRateDialog(mContext, editor, mColor1, mColor2);
            }
        }

        Log.i(TAG, "app_launcher(); launch_count: " + launch_count + "; date_firstlaunch: " + date_firstLaunch);


        // Dialog.show does not block, so this commit writes the new count and date before any
        // button can be pressed.
        editor.commit();
    }

    /**
     * editor is used only by the No, thanks button and may be null there; the other two buttons
     * ignore it.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor, int mColor1, int mColor2) {
        final Dialog dialog = new Dialog(mContext);


        LinearLayout l1 = new LinearLayout(mContext);
        l1.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(mContext);
        tv.setTextColor(mColor1);
        tv.setBackgroundColor(mColor2);
        tv.setText("If you find " + APP_TITLE + " to be useful, please take a moment to rate it on the Play Store. Thanks for your support!");
        // The 10dp value is converted to pixels and passed as pixels.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, mContext.getResources().getDisplayMetrics()));
        // setWidth takes pixels, so unlike the text size, this width is not scaled for screen
        // density.
        tv.setWidth(280);
        tv.setPadding(4, 0, 4, 10);
        l1.addView(tv);

        Button b1 = new Button(mContext);
        b1.setText("Rate " + APP_TITLE);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // If no app handles the market: scheme, startActivity throws and the toast is
                    // shown; the dialog closes either way.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                    dialog.dismiss();
                } catch (Exception e) {
                    Toast.makeText(mContext, "Sorry! We couldn't take you to the Play Store", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            }
        });
        l1.addView(b1);

        Button b2 = new Button(mContext);
        b2.setText("Remind me later");
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sets the count to 0 but keeps the first-launch date, so the next prompt comes
                // after 8 more launches with no further wait in days.
                resetLaunchCount(mContext);
                dialog.dismiss();
            }
        });
        l1.addView(b2);

        Button b3 = new Button(mContext);
        b3.setText("No, thanks");
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    // app_launched reads this flag and stops counting and prompting.
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        l1.addView(b3);

        dialog.setContentView(l1);
        dialog.show();
    }

    /**
     * Uses its own editor and commits at once; date_firstlaunch and dontshowagain are left
     * unchanged.
     */
    public static void resetLaunchCount(final Context mContext) {
        Log.i(TAG, "resetLaunchCount(), started");
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("launch_count", 0);
        editor.commit();
    }

}
