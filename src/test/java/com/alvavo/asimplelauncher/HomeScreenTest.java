package com.alvavo.asimplelauncher;

import static com.alvavo.asimplelauncher.Launcher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void homeShowsTheThemedGridWithClockAllItemsAndBundledTiles() {
        MainScreenActivity home = home();
        GridView grid = home.findViewById(R.id.apps_grid_main);

        assertEquals(12, grid.getCount());
        assertEquals(3, grid.getNumColumns());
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
        prefs().edit().putString("overrideScreenSize", "2").commit();
        MainScreenActivity home = home();
        GridView grid = home.findViewById(R.id.apps_grid_main);

        assertEquals(5, grid.getNumColumns());
        assertEquals(30, grid.getCount());
        assertEquals("blank 0", ((LauncherItem) grid.getItemAtPosition(12)).getLabel());
        assertEquals("blank 17", ((LauncherItem) grid.getItemAtPosition(29)).getLabel());
    }

    @Test
    public void cellsAlternateThemeColoursAsACheckerboard() {
        prefs().edit().putString("theme", "0").commit();
        MainScreenActivity home = home();
        int black = 0xFF000000;
        int white = 0xFFFFFFFF;
        int[] backgrounds = {black, white, black, white, black, white};
        for (int i = 0; i < backgrounds.length; i++) {
            View cell = tile(home, i);
            assertEquals("cell " + i, backgrounds[i], ((ColorDrawable) cell.getBackground()).getColor());
            assertEquals("cell " + i, backgrounds[i] == black ? white : black,
                    ((TextView) cell.findViewById(R.id.item_app_label)).getCurrentTextColor());
        }
    }

    @Test
    public void bundledTilesStartTheirIntents() throws Exception {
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

        tile(home, 2).performClick();
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
        tile(home, 4).performClick();
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals("vnd.android-dir/mms-sms", started.getType());
        tile(home, 6).performClick();
        started = nextStarted();
        assertTrue(started.hasCategory(Intent.CATEGORY_APP_CALCULATOR));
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

        tile(home, 7).performClick();

        assertEquals("com.google.android.apps.maps", nextStarted().getComponent().getPackageName());
    }

    @Test
    public void tileThatNothingResolvesOffersTheStoreAndFallsBackToTheWebPage() throws Exception {
        MainScreenActivity home = home();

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
        shadowOf(app()).checkActivities(true);
        tile(home, 2).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.google.android.dialer",
                nextStarted().getDataString());
    }

    @Test
    public void lightAndNewsOfferInstallWhenMissingAndLaunchWhenInstalled() throws Exception {
        MainScreenActivity home = home();
        tile(home, 10).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(nextStarted());

        install("com.google.android.apps.genie.geniewidget");
        tile(home, 11).performClick();
        assertEquals("com.google.android.apps.genie.geniewidget", nextStarted().getComponent().getPackageName());
    }
}
