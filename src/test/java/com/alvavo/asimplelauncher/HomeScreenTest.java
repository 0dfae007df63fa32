/*
 * Drives the home screen end to end. It covers grid size and theme colours, what each bundled tile
 * starts, and the fallbacks when no app handles a tile. It also covers the contact and picture
 * pickers and their results, the battery label and the clock refresh. The stop counter that
 * finishes the task and the default-home check are tested too. Each test writes its preferences
 * before starting the screen, so the values are in place when it comes up.
 */
package com.alvavo.asimplelauncher;

import static com.alvavo.asimplelauncher.Launcher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Locale;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void homeShowsTheThemedGridWithClockAllItemsAndBundledTiles() {
        MainScreenActivity home = home();
        GridView grid = home.findViewById(R.id.apps_grid_main);

        // Twelve cells by default: the clock at 0, then the eleven tiles listed below, in three
        // columns.
        assertEquals(12, grid.getCount());
        assertEquals(3, grid.getNumColumns());
        // The clock cell shows a short date with a slash and then the time, such as "3/14 9:05".
        assertTrue(label(tile(home, 0)).matches("\\d{1,2}/\\d{1,2} \\d{1,2}:\\d{2}"));
        String[] tiles = {"all items", "phone", "contacts", "sms", "simple weather", "calculator",
                "maps", "camera", "pictures", "light", "news"};
        for (int i = 0; i < tiles.length; i++) {
            assertEquals(tiles[i], label(tile(home, i + 1)));
        }
        // theme 4, blue only: the clock cell takes the primary colour
        assertEquals(0xFF1976D2, ((ColorDrawable) tile(home, 0).getBackground()).getColor());
        assertNotNull(home.findViewById(R.id.battery_label));
        assertEquals("Help", ((Button) home.findViewById(R.id.help_button)).getText().toString());
        assertEquals("Settings", ((Button) home.findViewById(R.id.settings_button)).getText().toString());
    }

    @Test
    public void screenSizeSettingPicksTheFrameAndPadsWithBlanks() {
        // Screen-size setting "2" switches to a five-column frame.
        prefs().edit().putString("overrideScreenSize", "2").commit();
        MainScreenActivity home = home();
        GridView grid = home.findViewById(R.id.apps_grid_main);

        assertEquals(5, grid.getNumColumns());
        // The twelve real cells are padded with eighteen blanks, "blank 0" at position 12 through
        // "blank 17" at 29, filling 30 cells, six full rows of five.
        assertEquals(30, grid.getCount());
        assertEquals("blank 0", ((LauncherItem) grid.getItemAtPosition(12)).getLabel());
        assertEquals("blank 17", ((LauncherItem) grid.getItemAtPosition(29)).getLabel());
    }

    @Test
    public void cellsAlternateThemeColoursAsACheckerboard() {
        // Theme "0" pairs black and white.
        prefs().edit().putString("theme", "0").commit();
        MainScreenActivity home = home();
        int black = 0xFF000000;
        int white = 0xFFFFFFFF;
        // Colours alternate by index; with three columns, an odd width, that makes a checkerboard,
        // so cell 3, first in row two, is white under the black cell 0.
        int[] backgrounds = {black, white, black, white, black, white};
        for (int i = 0; i < backgrounds.length; i++) {
            View cell = tile(home, i);
            assertEquals("cell " + i, backgrounds[i], ((ColorDrawable) cell.getBackground()).getColor());
            // The label text always takes the other colour of the pair.
            assertEquals("cell " + i, backgrounds[i] == black ? white : black,
                    ((TextView) cell.findViewById(R.id.item_app_label)).getCurrentTextColor());
        }
    }

    @Test
    public void bundledTilesStartTheirIntents() throws Exception {
        // Each tile's intent gets a handler first; a tile start with no handler leads to the store
        // offer tested further down.
        handle("com.example.dialer", new IntentFilter(Intent.ACTION_DIAL));
        IntentFilter sms = new IntentFilter(Intent.ACTION_MAIN);
        sms.addDataType("vnd.android-dir/mms-sms");
        handle("com.example.sms", sms);
        IntentFilter calculator = new IntentFilter(Intent.ACTION_MAIN);
        calculator.addCategory(Intent.CATEGORY_APP_CALCULATOR);
        handle("com.example.calculator", calculator);
        handle("com.example.camera", new IntentFilter(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        handle("com.example.clock", new IntentFilter(Settings.ACTION_DATE_SETTINGS));
        MainScreenActivity home = home();

        // Tiles 2, 4, 6 and 8 are phone, sms, calculator and camera; the clock cell opens the date
        // settings.
        tile(home, 2).performClick();
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
        tile(home, 4).performClick();
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals("vnd.android-dir/mms-sms", started.getType());
        tile(home, 6).performClick();
        started = nextStarted();
        assertTrue(started.hasCategory(Intent.CATEGORY_APP_CALCULATOR));
        // The calculator intent carries exactly FLAG_ACTIVITY_NEW_TASK and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        tile(home, 8).performClick();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, nextStarted().getAction());
        tile(home, 0).performClick();
        assertEquals(Settings.ACTION_DATE_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void mapsTileStartsTheMapsAppsLaunchIntent() throws Exception {
        install("com.google.android.apps.maps");
        MainScreenActivity home = home();

        // Tile 7 is maps, started through the installed maps package's own launch intent.
        tile(home, 7).performClick();

        assertEquals("com.google.android.apps.maps", nextStarted().getComponent().getPackageName());
    }

    @Test
    public void tileThatNothingResolvesOffersTheStoreAndFallsBackToTheWebPage() throws Exception {
        MainScreenActivity home = home();

        // With no dialer handling the phone tile, a toast reports it and a dialog offers the
        // store.
        tile(home, 2).performClick();

        assertEquals("Sorry! That app was not found on your device!", ShadowToast.getTextOfLatestToast());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The required app is not on your device. Go to Play Store for installation?",
                shadowOf(offer).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.google.android.dialer", nextStarted().getDataString());

        // with nothing to open a market link, the store's web page is opened instead
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addDataScheme("https");
        handle("com.example.browser", browser);
        // checkActivities(true) makes Robolectric throw when an intent has no handler, so the
        // market link now fails and the code falls back to the https store page that the new
        // browser handler accepts.
        shadowOf(app()).checkActivities(true);
        tile(home, 2).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.google.android.dialer",
                nextStarted().getDataString());
    }

    @Test
    public void lightAndNewsOfferInstallWhenMissingAndLaunchWhenInstalled() throws Exception {
        MainScreenActivity home = home();
        // Light, tile 10, is not installed, so only the install offer appears and nothing starts.
        tile(home, 10).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(nextStarted());

        install("com.google.android.apps.genie.geniewidget");
        // News is tile 11; once its package is installed, a tap starts that package.
        tile(home, 11).performClick();
        assertEquals("com.google.android.apps.genie.geniewidget", nextStarted().getComponent().getPackageName());
    }

    @Test
    public void contactsTilePicksAContactAndOpensItsPage() throws Exception {
        IntentFilter picker = new IntentFilter(Intent.ACTION_PICK);
        picker.addDataType("vnd.android.cursor.dir/contact");
        handle("com.example.contacts", picker);
        // Registers the provider below under "test.contacts", so a query on the picked contact URI
        // reaches it.
        Robolectric.setupContentProvider(Contacts.class, "test.contacts");
        MainScreenActivity home = home();

        tile(home, 3).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MainScreenActivity.SELECT_CONTACT, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picker answers with a URI on the test authority holding id 42.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.contacts/contacts/42")));

        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page opened is on the contacts authority, not the picked URI's test authority, and
        // keeps the same id 42.
        assertEquals("content://com.android.contacts/contacts/42", page.getDataString());
    }

    /** The picked contact, as the contacts app's provider answers for it. */
    public static class Contacts extends ContentProvider {
        /**
         * Reports a successful start; there is no storage to set up.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets one row, id "42" and name "Ada", whatever URI, projection or
            // selection is asked for.
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME});
            contact.addRow(new Object[]{"42", "Ada"});
            return contact;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are accepted and ignored: insert gives no URI, and delete and update report 0
         * rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void picturesTilePicksAnImageAndOpensItInAViewer() throws Exception {
        IntentFilter picker = new IntentFilter(Intent.ACTION_PICK);
        picker.addDataScheme("content");
        handle("com.example.gallery", picker);
        MainScreenActivity home = home();

        tile(home, 9).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // The picker asks for images from external storage under SELECT_PICTURE.
        assertEquals(MainScreenActivity.SELECT_PICTURE, pick.requestCode);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));

        Intent viewer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(image, viewer.getData());
        assertEquals("image/*", viewer.getType());
    }

    @Test
    public void batteryLabelShowsPercentIconAndChargingColour() {
        MainScreenActivity home = home();
        TextView label = home.findViewById(R.id.battery_label);
        ImageView icon = home.findViewById(R.id.battery_icon);

        // Level 45 of scale 50 is 45/50 = 90%, which falls in the band that shows battery_85.
        battery(45, 50, 0);
        assertEquals("90%", label.getText().toString());
        assertEquals(R.drawable.battery_85, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Unplugged, the label background is black; the next broadcast, plugged into AC, turns it
        // red.
        assertEquals(0xFF000000, ((ColorDrawable) label.getBackground()).getColor());

        battery(45, 50, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(0xFFD32F2F, ((ColorDrawable) label.getBackground()).getColor());

        // Tapping the label opens the system's battery usage summary.
        label.performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, nextStarted().getAction());
    }

    @Test
    public void batteryIconFollowsTheLevelThresholds() {
        MainScreenActivity home = home();
        ImageView icon = home.findViewById(R.id.battery_icon);
        // Pairs are level and icon at scale 100, so the level is the percent. Each band is given
        // by its top and bottom level, so a boundary one off fails. Above 90 shows battery_100, 80
        // to 90 shows battery_85, and so on down to 8 and below, which shows the plain icon.
        int[][] levels = {{91, R.drawable.battery_100}, {90, R.drawable.battery_85}, {80, R.drawable.battery_85},
                {79, R.drawable.battery_70}, {70, R.drawable.battery_70}, {69, R.drawable.battery_60},
                {59, R.drawable.battery_60}, {58, R.drawable.battery_50}, {48, R.drawable.battery_50},
                {47, R.drawable.battery_38}, {37, R.drawable.battery_38}, {36, R.drawable.battery_35},
                {25, R.drawable.battery_35}, {24, R.drawable.battery_20}, {16, R.drawable.battery_20},
                {15, R.drawable.battery_10}, {9, R.drawable.battery_10}, {8, R.drawable.battery}};
        for (int[] level : levels) {
            battery(level[0], 100, 0);
            assertEquals("level " + level[0], level[1], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void powerConnectedWithAFullBatteryCountsAsCharging() {
        MainScreenActivity home = home();
        TextView label = home.findViewById(R.id.battery_label);
        // Sent sticky, so the FULL status stays available after this broadcast; it carries no
        // plugged extra at all.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));

        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(0);

        // Power connected on a full battery takes the red charging colour even though no plugged
        // value was ever sent.
        assertEquals(0xFFD32F2F, ((ColorDrawable) label.getBackground()).getColor());
    }

    /**
     * Sends a non-sticky battery change with level, scale and plugged extras, then idle(0) before
     * the views are read.
     */
    private static void battery(int level, int scale, int plugged) {
        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", scale).putExtra("plugged", plugged));
        idle(0);
    }

    @Test
    public void clockIsRefreshedByTheTimeTickAndTheTimer() {
        MainScreenActivity home = home();
        TextView clock = tile(home, 0).findViewById(R.id.item_app_label);

        clock.setText("");
        // Calls every receiver registered for TIME_TICK by hand, as the system would each minute.
        for (ShadowApplication.Wrapper registered : shadowOf(app()).getRegisteredReceivers()) {
            if (registered.getIntentFilter().hasAction(Intent.ACTION_TIME_TICK)) {
                registered.getBroadcastReceiver().onReceive(home, new Intent(Intent.ACTION_TIME_TICK));
            }
        }
        assertTrue(clock.getText().toString().matches("\\d{1,2}/\\d{1,2} \\d{1,2}:\\d{2}"));

        // Clears the label again, then runs the private timer task, taken by reflection, once on
        // the test thread.
        clock.setText("");
        ((TimerTask) ReflectionHelpers.getField(home, "mUpdateTimerTask")).run();
        assertTrue(clock.getText().toString().matches("\\d{1,2}/\\d{1,2} \\d{1,2}:\\d{2}"));
    }

    @Test
    public void clockShowsOnlyTheTimeWhenTheDateHasNoSlash() {
        Locale before = Locale.getDefault();
        // Germany's short date uses dots, not slashes, so the clock drops the date and shows only
        // the time.
        Locale.setDefault(Locale.GERMANY);
        try {
            MainScreenActivity home = home();
            assertTrue(label(tile(home, 0)).matches("\\d{1,2}:\\d{2}"));
        } finally {
            // Restored in finally so later tests run under the original locale even if the
            // assertion fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void tenLaunchesFromTilesFinishTheTaskAtTheNextStop() throws Exception {
        handle("com.example.dialer", new IntentFilter(Intent.ACTION_DIAL));
        // Nine stored stops; the phone tile's launch below makes ten.
        prefs().edit().putInt("stops", 9).commit();
        ActivityController<MainScreenActivity> controller = homeController();

        tile(controller.get(), 2).performClick();
        assertEquals(10, prefs().getInt("stops", 0));
        controller.pause().stop();

        // At ten, the next stop finishes the activity and resets the counter to 0.
        assertTrue(controller.get().isFinishing());
        assertEquals(0, prefs().getInt("stops", -1));
    }

    @Test
    public void otherDefaultHomeOpensTheHomeChooser() throws Exception {
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // Priority 1 puts the rival home ahead of handlers at the default 0.
        home.setPriority(1);
        handle("com.example.home", home);
        prefs().edit().putBoolean("defaultCheck", true).commit();

        home();

        // With defaultCheck on and another home preferred, the home chooser is started with only
        // FLAG_ACTIVITY_NEW_TASK.
        Intent chooser = nextStarted();
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, chooser.getFlags());
        // PretendLauncherActivity ends in its default enabled state.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app(), PretendLauncherActivity.class)));
    }

    @Test
    public void defaultCheckLeavesThisLauncherAlone() {
        prefs().edit().putBoolean("defaultCheck", true).commit();

        home();

        // With no rival home, the check starts nothing.
        assertNull(nextStarted());
    }
}
