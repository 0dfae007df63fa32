/*
 * Drives the tile replacement flow across the home screen, the item selector and the shortcut
 * selector, and checks how the home layout is saved and restored. The separately built activities
 * do not pass results to each other, so each test builds the next activity from the intent the
 * previous one started and then hands the finished activity's result back with receiveResult. Home
 * screens come from the shared helpers, which reset the activity's static state first. The last
 * three tests write, corrupt or reset config.txt in the app's files directory and check which
 * tiles the next home screen shows.
 */
package com.alvavo.asimplelauncher;

import static com.alvavo.asimplelauncher.Launcher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ReplaceTileTest {

    /** Long-presses the tile and opens the selector that the home screen asked for. */
    private static ShadowActivity.IntentForResult longPress(MainScreenActivity home, int position) {
        // The long press must report that it was handled, or there would be no selector request to
        // read.
        assertTrue(tile(home, position).performLongClick());
        // Takes the oldest request-for-result that the home screen has recorded and not yet handed
        // out, so each call returns the next one.
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /**
     * Looks an entry up by label among the grid's adapter items, so it works whether or not a row
     * has been drawn, and fails the test when no entry has that label.
     */
    private static void pick(Activity selector, String label) {
        GridView grid = selector.findViewById(R.id.apps_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((LauncherItem) grid.getItemAtPosition(i)).getLabel().equals(label)) {
                // Passes a null view, with the position as both index and id, which is all the
                // selector's item listener receives here.
                grid.performItemClick(null, i, i);
                return;
            }
        }
        fail("no " + label + " in the selector");
    }

    /**
     * Replays the finished activity's result code and intent into the waiting activity. Passing
     * the original request intent lets the receiver match it to the request code it used, and
     * idle(0) runs any work the result handler posted.
     */
    private static void handBack(Activity from, Activity to, Intent request) {
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle(0);
    }

    @Test
    public void longPressReplacesTheTileWithThePickedItem() {
        MainScreenActivity home = home();

        ShadowActivity.IntentForResult select = longPress(home, 2);
        // The request carries the tile's current label and its grid position, so the selector can
        // report which cell to replace.
        assertEquals(MainScreenActivity.SELECT_APP, select.requestCode);
        assertEquals("phone", select.intent.getStringExtra("TILE_NAME"));
        assertEquals(2, select.intent.getIntExtra("TILE_POS", -1));
        AppsListSelectorActivity selector = Robolectric.buildActivity(AppsListSelectorActivity.class,
                select.intent).setup().get();
        pick(selector, "calculator");

        assertTrue(selector.isFinishing());
        handBack(selector, home, select.intent);
        // Tile 3 still shows contacts, so the picked item replaced tile 2 in place and did not
        // push the later tiles along.
        assertEquals("calculator", label(tile(home, 2)));
        assertEquals("contacts", label(tile(home, 3)));
    }

    @Test
    public void topTwoTilesCannotBeReplacedAndLockingTurnsLongPressOff() {
        MainScreenActivity home = home();
        // The press is still handled, but it shows a toast and starts no selector.
        assertTrue(tile(home, 1).performLongClick());
        assertEquals("Sorry! Can't change the top few items!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        prefs().edit().putBoolean("locked", true).commit();
        home = home();
        // With the locked preference, a new home screen reports the long press as unhandled and
        // starts nothing.
        assertFalse(tile(home, 2).performLongClick());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void selectorsTopLabelCancels() {
        // Started with no tile extras at all, so tapping the top label cancels without needing a
        // position.
        AppsListSelectorActivity selector = Robolectric.setupActivity(AppsListSelectorActivity.class);

        selector.findViewById(R.id.instructions_top).performClick();

        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());
    }

    @Test
    public void bookmarkTileOpensTheUrlWithHttpAdded() {
        MainScreenActivity home = home();
        ShadowActivity.IntentForResult select = longPress(home, 3);
        AppsListSelectorActivity selector = Robolectric.buildActivity(AppsListSelectorActivity.class,
                select.intent).setup().get();

        pick(selector, "Add internet bookmark");
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("example.com");
        press(DialogInterface.BUTTON_POSITIVE);
        // Two positive presses are needed before the selector finishes with its result; each press
        // is followed by an idle so the dialog's handler runs.
        press(DialogInterface.BUTTON_POSITIVE);
        handBack(selector, home, select.intent);

        assertEquals("internet link", label(tile(home, 3)));
        tile(home, 3).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com", browser.getDataString());
    }

    @Test
    public void bookmarkWithoutPositionIsDropped() {
        MainScreenActivity home = home();
        // This request intent has no TILE_POS extra, and the result below carries none either, so
        // the home screen cannot tell which tile to change.
        Intent select = new Intent(home, AppsListSelectorActivity.class);
        home.startActivityForResult(select, MainScreenActivity.SELECT_APP);

        shadowOf(home).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("TYPE", "URL")
                .putExtra("NEW_URL", "https://example.com").putExtra("TITLE", "example"));

        assertEquals("Sorry! Something went wrong with your internet link!", ShadowToast.getTextOfLatestToast());
        assertEquals("contacts", label(tile(home, 3)));
    }

    @Test
    public void appShortcutBecomesARenamedTileThatStartsIt() throws Exception {
        // Registers a create-shortcut activity for the package, and the next line makes the same
        // package launchable too.
        handle("com.example.notes", new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        install("com.example.notes");
        MainScreenActivity home = home();
        ShadowActivity.IntentForResult select = longPress(home, 4);
        AppsListSelectorActivity selector = Robolectric.buildActivity(AppsListSelectorActivity.class,
                select.intent).setup().get();

        pick(selector, "Add app shortcut");
        ShadowActivity.IntentForResult choose = shadowOf(selector).getNextStartedActivityForResult();
        // The selector passes the tile position on as POS, so it survives the extra hop through
        // the shortcut selector.
        assertEquals(4, choose.intent.getIntExtra("POS", -1));
        ShortcutSelectorActivity shortcuts = Robolectric.buildActivity(ShortcutSelectorActivity.class,
                choose.intent).setup().get();
        cell(shortcuts, R.id.shortcuts_grid, 0).performClick();
        ShadowActivity.IntentForResult create = shadowOf(shortcuts).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, create.intent.getAction());
        assertEquals("com.example.notes", create.intent.getComponent().getPackageName());

        Intent note = new Intent(Intent.ACTION_VIEW, Uri.parse("content://notes/1"));
        // Stands in for the other app's reply: the intent the tile should start, and its name.
        shadowOf(shortcuts).receiveResult(create.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, note).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Note"));
        // The shortcut selector adds the package name to its own result before finishing.
        assertEquals("com.example.notes", shadowOf(shortcuts).getResultIntent().getStringExtra("PACKAGE"));
        // Two hand-backs follow in order: shortcut selector to item selector, then item selector
        // to home.
        handBack(shortcuts, selector, choose.intent);
        assertEquals("APP_SHORTCUT", shadowOf(selector).getResultIntent().getStringExtra("TYPE"));
        handBack(selector, home, select.intent);

        // The tile first shows the shortcut's own name, and a rename dialog is already open with a
        // text field.
        assertEquals("Note", label(tile(home, 4)));
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("My notes");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("My notes", label(tile(home, 4)));
        tile(home, 4).performClick();
        // Tapping the renamed tile starts the intent the shortcut app returned, matched by its
        // data URI.
        assertEquals(note.getData(), nextStarted().getData());
    }

    @Test
    public void layoutIsSavedOnStopAndReadBackOnStart() throws Exception {
        ActivityController<MainScreenActivity> controller = homeController();
        LauncherItem link = new LauncherItem("news site");
        link.setGridPos(5);
        link.setMisc("https://news.example");
        link.setInternetLink(true);
        // Inserting straight into the running home screen skips the selector; the item is at
        // position 5 as an internet link.
        controller.get().insertItem(link);

        // Pausing and stopping makes the home screen save its layout to config.txt, which must
        // name the new item.
        controller.pause().stop();
        File config = new File(app().getFilesDir(), "config.txt");
        assertTrue(new String(Files.readAllBytes(config.toPath())).contains("news site"));

        // A fresh home screen reads the saved file back and rebuilds tile 5 with its link.
        MainScreenActivity again = home();
        assertEquals("news site", label(tile(again, 5)));
        tile(again, 5).performClick();
        assertEquals("https://news.example", nextStarted().getDataString());
    }

    @Test
    public void shortBrokenOrResetLayoutsGiveTheDefaults() throws Exception {
        File config = new File(app().getFilesDir(), "config.txt");
        // A saved layout of only five items is not used; position 5 falls back to the default
        // tile.
        write(config, "[{\"label\":\"a\"},{\"label\":\"b\"},{\"label\":\"c\"},{\"label\":\"d\"},{\"label\":\"e\"}]");
        assertEquals("simple weather", label(tile(home(), 5)));

        // Text that is not JSON also falls back to the default layout.
        write(config, "not json");
        assertEquals("simple weather", label(tile(home(), 5)));

        ActivityController<MainScreenActivity> controller = homeController();
        LauncherItem link = new LauncherItem("news site");
        link.setGridPos(5);
        controller.get().insertItem(link);
        controller.pause().stop();
        // Even a valid saved layout is ignored once the forceReset preference is set.
        prefs().edit().putBoolean("forceReset", true).commit();
        assertEquals("simple weather", label(tile(home(), 5)));
    }

    @Test
    public void everyTwoHundredthSaveWritesABackup() {
        // The count lives in the separate "apprater" preferences and starts at 198; the test
        // expects the stop after this home screen's setup to write config_100.txt.
        app().getSharedPreferences("apprater", 0).edit().putLong("launch_count", 198).commit();
        ActivityController<MainScreenActivity> controller = homeController();
        File backup = new File(app().getFilesDir(), "config_100.txt");

        controller.pause().stop();
        assertTrue(backup.exists());
    }

    private static void write(File file, String text) throws Exception {
        // Creates the files directory first, since nothing may have written there yet in this
        // test's process.
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }
}
