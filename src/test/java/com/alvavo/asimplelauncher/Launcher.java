package com.alvavo.asimplelauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Test helpers: start the home screen, reach its cells, and install other apps' activities.
 */
final class Launcher {

    private Launcher() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * Starts the home screen in a fresh process state: the activity keeps the measured screen and
     * the tour's schedule in static fields, which a new process would not have.
     */
    static ActivityController<MainScreenActivity> homeController() {
        // Static fields outlive the activity, so without this reset a second start in the same
        // test would begin with the first one's values.
        ReflectionHelpers.setStaticField(MainScreenActivity.class, "screenInches", -1d);
        ReflectionHelpers.setStaticField(MainScreenActivity.class, "mDelayedCheckScheduled", false);
        return Robolectric.buildActivity(MainScreenActivity.class).setup();
    }

    static MainScreenActivity home() {
        return homeController().get();
    }

    static View cell(Activity activity, int gridId, int position) {
        GridView grid = activity.findViewById(gridId);
        // getChildAt counts only the views on screen, so the adapter position is shifted by the
        // first visible one. A cell scrolled out of view gives null.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    static View tile(MainScreenActivity home, int position) {
        return cell(home, R.id.apps_grid_main, position);
    }

    static String label(View cell) {
        return ((TextView) cell.findViewById(R.id.item_app_label)).getText().toString();
    }

    /**
     * Installs an activity of another package that answers the filter, as the system's default.
     */
    static ComponentName handle(String packageName, IntentFilter filter) throws Exception {
        // The class name is fixed, so handle and install for one package add filters to the same
        // activity.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        // Implicit intents only resolve to activities with the default category. The caller's
        // filter is changed in place.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    /**
     * Installs a launchable app.
     */
    static ComponentName install(String packageName) throws Exception {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        return handle(packageName, launcher);
    }

    static Intent nextStarted() {
        // Takes the intent off the queue, so each started activity is returned once. Gives null
        // when none is left.
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Presses a button of the latest dialog; the dialog hands the press on through the looper.
     */
    static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Runs the posted click, so its listener has finished when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Runs what the tasks due in that time posted for now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
