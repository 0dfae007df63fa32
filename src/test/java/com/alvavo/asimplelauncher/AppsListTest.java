/*
 * Checks the list of all items. The home screen's "all items" tile opens it, and its entries come
 * sorted ignoring case, with the bundled tiles and the launcher's own settings entry among them.
 * Each cell is coloured from its own label. The cases also cover what a tap starts for an
 * installed app, the settings entry, the weather entry and an app that is not there.
 */
package com.alvavo.asimplelauncher;

import static com.alvavo.asimplelauncher.Launcher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsListTest {

    /**
     * Linear search by label; an AssertionError names the missing label rather than letting a -1
     * index fail somewhere later.
     */
    private static int find(GridView grid, String label) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (((AppDetail) grid.getItemAtPosition(i)).getLabelString().equals(label)) {
                return i;
            }
        }
        throw new AssertionError("no " + label + " in the list");
    }

    private static void tap(GridView grid, String label) {
        int position = find(grid, label);
        // No view is passed, and the position doubles as the item id.
        grid.performItemClick(null, position, position);
    }

    @Test
    public void allItemsListsAppsAndBundledItemsSortedAndLaunchesThem() throws Exception {
        install("com.example.notes");
        MainScreenActivity home = home();

        tile(home, 1).performClick();
        // Nothing starts at the click itself; the list intent shows up only after idle(200), so
        // the start is deferred.
        assertNull(nextStarted());
        idle(200);
        Intent open = nextStarted();
        assertEquals(AppsListActivity.class.getName(), open.getComponent().getClassName());

        AppsListActivity list = Robolectric.buildActivity(AppsListActivity.class, open).setup().get();
        GridView grid = list.findViewById(R.id.apps_grid);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            labels.add(((AppDetail) grid.getItemAtPosition(i)).getLabelString());
        }
        List<String> sorted = new ArrayList<>(labels);
        // Sorting a copy and comparing it with the shown order proves the adapter already orders
        // labels ignoring case.
        sorted.sort(String::compareToIgnoreCase);
        assertEquals(sorted, labels);
        assertTrue(labels.contains("A Simple Launcher settings"));
        assertTrue(labels.containsAll(List.of("calculator", "camera", "light", "maps", "news", "phone",
                "simple weather", "sms")));
        View first = grid.getChildAt(0);
        // Each cell's background comes from an ItemColors built on that cell's label, checked here
        // on the first cell.
        assertEquals(new ItemColors(labels.get(0)).getBackground(), ((ColorDrawable) first.getBackground()).getColor());

        tap(grid, "com.example.notes.Main");
        assertEquals("com.example.notes", nextStarted().getComponent().getPackageName());
    }

    @Test
    public void ownEntryOpensSettingsWeatherOpensItsPageAndAMissingAppIsOffered() {
        // Started directly, without the home screen's intent, so the list needs no extras to fill
        // itself.
        AppsListActivity list = Robolectric.setupActivity(AppsListActivity.class);
        GridView grid = list.findViewById(R.id.apps_grid);

        tap(grid, "A Simple Launcher settings");
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        tap(grid, "simple weather");
        Intent weather = nextStarted();
        assertEquals(WeatherActivity.class.getName(), weather.getComponent().getClassName());
        assertTrue(weather.getStringExtra("url").startsWith("https://www.duckduckgo.com/?q=\\accuweather+"));

        tap(grid, "calculator");
        // No calculator app is present, so nothing starts and the store offer appears instead; its
        // positive button then opens the market page for that package.
        assertNull(nextStarted());
        assertEquals("The required app is not on your device. Go to Play Store for installation?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.google.android.calculator", nextStarted().getDataString());
    }
}
