/*
 * Tests the settings screen, the theme selector and the first-run tour shown over the home screen.
 * Preference entries are clicked by calling their click listeners directly instead of going
 * through the list view. Restart prompts work through the shared "restart" preference: a settings
 * change sets it, and the home screen asks when settings hands back its result.
 */
package com.alvavo.asimplelauncher;

import static com.alvavo.asimplelauncher.Launcher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The settings fragment sits in the activity's content frame; a preference with no click
     * listener would throw here.
     */
    private static void click(SettingsActivity settings, String key) {
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        Preference preference = fragment.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void settingsButtonOpensSettingsAndAChangeAsksForARestart() {
        MainScreenActivity home = home();
        home.findViewById(R.id.settings_button).performClick();
        ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MainScreenActivity.SETTINGS, open.requestCode);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open.intent).setup().get();

        click(settings, "contact");
        // The contact entry starts a chooser that wraps an email intent, whose body includes the
        // system information.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/email", email.getType());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("System info"));
        click(settings, "androidSettings");
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());

        // Changing a stored setting marks that a restart is needed once the main looper has run.
        prefs().edit().putString("playSoundsString", "1").commit();
        idle(0);
        assertTrue(prefs().getBoolean("restart", false));
        // Even a cancelled result from settings makes the home screen ask to restart when the flag
        // is set.
        shadowOf(home).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
        assertEquals("You may need to restart the launcher to use new settings. Restart now?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void themeEntryOpensTheSelectorAndItsResultAsksForARestart() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);

        click(settings, "themeNew");
        ShadowActivity.IntentForResult select = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ThemeSelectorActivity.class.getName(), select.intent.getComponent().getClassName());
        // Clearing the flag first means the assertion below can only pass if the theme result set
        // it.
        prefs().edit().putBoolean("restart", false).commit();
        shadowOf(settings).receiveResult(select.intent, Activity.RESULT_OK, new Intent().putExtra("new_theme", "2"));

        assertTrue(prefs().getBoolean("restart", false));
    }

    @Test
    public void playTutorialSetsTheFlagAndClosesWithoutARestart() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        prefs().edit().putBoolean("showTutorial", false).commit();

        click(settings, "playTutorial");

        assertTrue(prefs().getBoolean("showTutorial", false));
        assertTrue(settings.isFinishing());
        // Starting the tour closes settings without marking a restart.
        assertFalse(prefs().getBoolean("restart", false));
    }

    @Test
    public void themeSelectorListsEightThemesAndStoresThePickedOne() {
        ThemeSelectorActivity themes = Robolectric.setupActivity(ThemeSelectorActivity.class);
        ListView list = themes.findViewById(R.id.theme_sample_list);
        String[] names = {"Black and white", "Teal and lime", "Blue and yellow", "Yellow and purple",
                "Blue only", "Indigo and daisy", "Black and green", "Black and grey"};

        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.description)).getText().toString());
        }
        // Row 2, "Blue and yellow", shows its two sample colours as the text colours of its left
        // and right labels.
        View yellow = list.getAdapter().getView(2, null, list);
        assertEquals(0xFF1565C0, ((TextView) yellow.findViewById(R.id.leftTheme)).getCurrentTextColor());
        assertEquals(0xFFFFEB3B, ((TextView) yellow.findViewById(R.id.rightTheme)).getCurrentTextColor());

        yellow.performClick();
        // The theme is stored as the row index in string form, and the same string goes back in
        // the result.
        assertEquals("2", prefs().getString("theme", null));
        assertEquals("2", shadowOf(themes).getResultIntent().getStringExtra("new_theme"));
        assertTrue(themes.isFinishing());
    }

    /**
     * Only looks at the direct children of the content frame and returns null if the tour view has
     * not been added there.
     */
    private static ShowcaseView showcase(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ShowcaseView) {
                return (ShowcaseView) content.getChildAt(i);
            }
        }
        return null;
    }

    private static String title(ShowcaseView showcase) {
        // Reads the library's private text fields by reflection, so this depends on those field
        // names.
        Object text = ReflectionHelpers.getField(showcase, "textDrawer");
        return ReflectionHelpers.getField(text, "titleString").toString();
    }

    @Test
    public void firstResumeShowsTheTourStepByStep() {
        MainScreenActivity home = home();
        // The tour is posted with a delay, so it is not on screen right after setup.
        assertNull(showcase(home));

        idle(1700);
        ShowcaseView tour = showcase(home);
        assertNotNull(tour);
        // Showing the tour clears the flag, so it is not shown again on the next start.
        assertFalse(prefs().getBoolean("showTutorial", true));
        assertEquals("A Simple Launcher", title(tour));
        View next = tour.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button);
        String[] steps = {"Battery", "Help", "Settings", "All items", "Date and time", "Change a cell"};
        // Each press of the tour's button, plus a short idle for its animation, moves to the next
        // titled step.
        for (String step : steps) {
            next.performClick();
            idle(200);
            assertEquals(step, title(tour));
        }
        next.performClick();
        idle(1000);
        // A press after the last step hides the tour.
        assertFalse(tour.isShowing());
    }
}
