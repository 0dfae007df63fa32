/*
 * Screen whose content area holds nothing but the settings fragment.
 */
package com.alvavo.asimplelauncher;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Shows the launcher's settings, held in SettingsFragment.
 */
public class SettingsActivity extends Activity {

    public static final String TAG = "SettingsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate(), starting");
        // replace, not add, so a fragment the system restored on recreation is swapped out instead
        // of stacked under a second one.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }
}
