/*
 * Checks the rating prompt that can come up when the home screen starts. Each case seeds the
 * "apprater" preferences with a launch count and a first-launch time, then starts the home screen.
 * It then checks whether a dialog shows, what its buttons do to those preferences, and which store
 * link gets started.
 */
package com.alvavo.asimplelauncher;

import static com.alvavo.asimplelauncher.Launcher.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    private static SharedPreferences rater() {
        return app().getSharedPreferences("apprater", 0);
    }

    /** Launches so far and the first launch's time, then one more start of the home screen. */
    private static Dialog launch(long count, long firstLaunch) {
        rater().edit().putLong("launch_count", count).putLong("date_firstlaunch", firstLaunch).commit();
        ShadowDialog.reset();
        home();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // ShadowDialog was reset just above, so a dialog from an earlier launch can't be picked
        // up; one created but not showing counts as no prompt.
        return prompt != null && prompt.isShowing() ? prompt : null;
    }

    /**
     * Depth-first search of the view tree for a Button whose text matches exactly; null when none
     * does.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void eighthLaunchAfterTwentyEightDaysAsksForARatingInTheStore() {
        // Seven stored launches plus this one make eight, and a first launch 1 ms after the epoch
        // lies far in the past.
        Dialog prompt = launch(7, 1);

        button(prompt.getWindow().getDecorView(), "Rate A Simple Launcher").performClick();

        assertEquals("market://details?id=com.alvavo.simplehome", nextStarted().getDataString());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void tooFewLaunchesOrTooFewDaysGiveNoPrompt() {
        assertNull(launch(6, 1));
        // A stored start time of 0 gives no prompt; afterwards the count has gone from 7 to 8 and
        // the 0 has been replaced by a real time.
        assertNull(launch(7, 0));
        assertEquals(8, rater().getLong("launch_count", 0));
        assertTrue(rater().getLong("date_firstlaunch", 0) > 1);
    }

    @Test
    public void laterResetsTheCountAndNoThanksStopsThePrompt() {
        Dialog prompt = launch(7, 1);
        button(prompt.getWindow().getDecorView(), "Remind me later").performClick();
        assertEquals(0, rater().getLong("launch_count", -1));

        prompt = launch(7, 1);
        button(prompt.getWindow().getDecorView(), "No, thanks").performClick();
        assertTrue(rater().getBoolean("dontshowagain", false));
        // After "No, thanks" even twenty launches from an old start date bring no dialog.
        assertNull(launch(20, 1));
    }
}
