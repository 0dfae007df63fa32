/*
 * Shows the app's preference screen from the preferences XML and adds actions to four entries:
 * sending feedback, opening system settings, choosing a theme and replaying the tutorial. A
 * shared-preference listener, registered in onCreate and removed in onDestroy, sets the "restart"
 * flag after most setting changes. A theme result arriving in onActivityResult sets the same flag.
 * mContext, the application context, is assigned only at the end of onCreate, so the click
 * handlers and setAskRestartPref can read it only after that point.
 */
package com.alvavo.asimplelauncher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

public class SettingsFragment extends PreferenceFragment {
    /**
     * Request code for the theme picker; onActivityResult acts only on this code.
     */
    public static final int SELECT_THEME = 1;
    private Context mContext;
    public static final String TAG = "SettingsFragment";
    /**
     * Kept in a field so that the listener stays reachable while registered, since
     * SharedPreferences holds its listeners weakly, and so that onDestroy can unregister the same
     * instance.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    /**
     * The preference key for the tutorial
     */
    public static final String PREF_TUTORIAL = "showTutorial";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // -----
        // the 'contact dev' menu
        // -----
        Preference customPref = findPreference("contact");
        // findPreference returns null for a key missing from the XML, so each key used in onCreate
        // must exist there or the following listener call throws.
        customPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.i(TAG, "onPreferenceClick(), starting");

                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                // Device details from Build go at the top of the message body, so that each
                // feedback message carries the system info.
                String logInfo = "Build.MANUFACTURER: " + Build.MANUFACTURER +
                        "; Build.DISPLAY: " + Build.DISPLAY +
                        "; Build.MODEL: " + Build.MODEL +
                        "; SDK_INT: " + Build.VERSION.SDK_INT +
                        "; Build.VERSION.CODENAME: " + Build.VERSION.CODENAME +
                        "; Build.BOOTLOADER: " + Build.BOOTLOADER + "; Build.VERSION.RELEASE: " + Build.VERSION.RELEASE +
                        "; Build.BRAND: " + Build.BRAND +
                        "; Build.PRODUCT: " + Build.PRODUCT + "; Build.HARDWARE: " + Build.HARDWARE + "; Build.TIME: " + Build.TIME;

                i.setType("text/email");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@launcher.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "a thought about A Simple Launcher");
                i.putExtra(Intent.EXTRA_TEXT, "System info:\n-=-=-=-=-=-=-\n" + logInfo +
                        "\n-=-=-=-=-=-=-\n\n" + "Dear Developer,\n\nI have a thought about your app and this thought is this:\n\n");
                // The chooser lets the user pick the sending app; returning true marks the click
                // as handled.
                startActivity(Intent.createChooser(i, "Send Feedback:"));

                return true;
            }

        });

        // -----
        // jump to android settings
        // -----
        Preference androidPref = findPreference("androidSettings");
        androidPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.i(TAG, "onPreferenceClick() for Android settings, starting");

                Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                // Request code 0 is not SELECT_THEME, so onActivityResult ignores whatever comes
                // back from system settings.
                startActivityForResult(settingsIntent, 0);

                return true;
            }

        });

        // -----
        // load new theme
        // -----
        Preference themePref = findPreference("themeNew");
        themePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.i(TAG, "onPreferenceClick() for new theme selection, starting");

                // Uses mContext, which is set at the end of onCreate and so is already non-null
                // when this click can run.
                Intent selectTheme = new Intent(mContext, ThemeSelectorActivity.class);
                startActivityForResult(selectTheme, SELECT_THEME);

                return true;
            }

        });

        // -----
        // play tutorial
        // -----
        Preference tutorialPref = findPreference("playTutorial");
        tutorialPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.i(TAG, "onPreferenceClick() for play tutorial, starting");

                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(mContext);
                // first get the editor
                SharedPreferences.Editor ed = prefs.edit();
                // next, edit the right pref to true so that a tutorial is shown
                ed.putBoolean(PREF_TUTORIAL, true);
                // apply writes in the background; since PREF_TUTORIAL is excluded in the change
                // listener, replaying the tutorial does not set "restart".
                ed.apply();

                getActivity().finish(); // to exit the settings screen

                return true;
            }

        });

        // -----
        // all other settings
        // -----
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                Log.i(TAG, "Settings key changed: " + key);
                // Every changed key except "stops" and PREF_TUTORIAL, compared without case, sets
                // "restart". "restart" itself is not excluded, so the write in setAskRestartPref
                // also arrives here.
                if (!key.equalsIgnoreCase("stops") && !key.equalsIgnoreCase(PREF_TUTORIAL)) { // these I don't want to trigger the restart dialog
                    setAskRestartPref();
                }
            }// onSharedPreferenceChanged() Ends
        };
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sp.registerOnSharedPreferenceChangeListener(prefListener);

        mContext = getActivity().getApplicationContext();

    }
    // onCreate() Ends

    @Override
    public void onDestroy() {
        // After this, setting changes no longer set the restart flag through this fragment.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(prefListener);
        super.onDestroy();
    }

    /**
     * Method used to set 'restart' to true so that restarting can be asked about.
     */
    void setAskRestartPref() {
        Log.i(TAG, "setAskRestartPref(), starting");
        // mContext is null until the end of onCreate, so a call before then writes nothing.
        if (mContext != null) {

            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            // first get the editor
            SharedPreferences.Editor ed = prefs.edit();
            // next, edit the right pref to true
            ed.putBoolean("restart", true);
            // commit writes synchronously, so "restart" is saved by the time this returns, unlike
            // the apply used for the tutorial flag.
            ed.commit(); // save everything in one go
        }
    }
    // setAskRestartPref() Ends

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult(), starting");

        // The result code is not checked: a non-null Intent with extras is what sets the restart
        // flag, and "new_theme" is only logged.
        if (requestCode == SELECT_THEME) {
            if (data != null && data.getExtras() != null) {
                String newTheme = data.getStringExtra("new_theme");

                Log.i(TAG, "onActivityResult(); selectedTheme: " + newTheme);

                // set askToRestart to true
                setAskRestartPref();
            }
        }
    }
    // onActivityResult() Ends

}// SettingsFragment() Ends
