/*
 * Shows a grid of every launcher activity on the device plus eight built-in entries, sorted by
 * label, and starts whichever one is tapped. onCreate reads the click-sound preference and then
 * calls loadApps, loadGridView and addClickListener in that order. loadApps fills the apps list,
 * loadGridView binds it to the GridView through an inline ArrayAdapter, and the click listener
 * reads both. A tap first tries the package's launch intent. If that throws, the entry's stored
 * action, category and type are used to build an intent, the weather page is opened, or a Play
 * Store install is offered. This app's own entry opens SettingsActivity instead.
 */
package com.alvavo.asimplelauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AppsListActivity extends Activity {

    public static final String TAG = "AppsListActivity";

    /**
     * These are the keys for setIncludedApp's built-in entries. APP_WEATHER is also compared,
     * ignoring case, with an entry's labelString when a tap falls back.
     */
    public static final String APP_CALC = "calculator";
    public static final String APP_CAMERA = "camera";
    public static final String APP_DIALER = "phone";
    public static final String APP_LIGHT = "light";
    public static final String APP_MAPS = "maps";
    public static final String APP_NEWS = "news";
    public static final String APP_SMS = "sms";
    public static final String APP_WEATHER = "simple weather";

    /**
     * 0 means no sound; values 1 to 4 select one of the click sounds in onCreate.
     */
    int mPlaySounds = 0;
    /**
     * Stays null unless mPlaySounds is 1 to 4; onDestroy releases it only when it was created.
     */
    MediaPlayer mClickSound = null;

    private List<AppDetail> apps;
    private GridView list;
    private PackageManager manager;

    /**
     * Not used.
     */
    private String mUrl = "";

    Resources mResources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate(), starting");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_list);
        mResources = getResources();
        this.apps = new ArrayList<>();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The preference is stored as a string, so a value that is not an integer makes parseInt
        // throw here.
        mPlaySounds = Integer.parseInt(prefs.getString("playSoundsString", "0"));

        // Find the sound based on the integer that was set in the SettingsActivity
        if (mPlaySounds == 1) {
            this.mClickSound = MediaPlayer.create(this, R.raw.click);
        } else if (mPlaySounds == 2) {
            this.mClickSound = MediaPlayer.create(this, R.raw.click2);
        } else if (mPlaySounds == 3) {
            this.mClickSound = MediaPlayer.create(this, R.raw.click3);
        } else if (mPlaySounds == 4) {
            this.mClickSound = MediaPlayer.create(this, R.raw.click4);
        }


        // Order matters: loadGridView binds the list that loadApps fills, and addClickListener
        // needs the GridView that loadGridView finds.
        loadApps();
        loadGridView();
        addClickListener();

    }

    @Override
    protected void onDestroy() {
        if (mClickSound != null) {
            mClickSound.release();
        }
        super.onDestroy();
    }


    private void loadApps() {
        Log.i(TAG, "loapApps(), starting");
        // manager is kept in a field because the click handler reuses it for
        // getLaunchIntentForPackage.
        manager = getPackageManager();

        // This app's own entry is shown as the launcher settings entry
        String thisPackage = this.getPackageName();
        Log.i(TAG, "thisPackage: " + thisPackage);

        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        // One entry is made per launcher activity, not per package, so a package with two launcher
        // activities appears twice. A tap on either one starts that package's default launch
        // intent.
        List<ResolveInfo> availableActivities = manager.queryIntentActivities(i, 0);
        for (ResolveInfo ri : availableActivities) {
            Log.i(TAG, "loadApps, adding " + ri.activityInfo.packageName);
            AppDetail app = new AppDetail();
            app.label = ri.loadLabel(manager);
            app.name = ri.activityInfo.packageName;

            // Trying to catch some kind of error here
            try {
                // On failure the icon is null, and setImageDrawable(null) in the grid then shows
                // no icon.
                app.icon = ri.activityInfo.loadIcon(manager);
            } catch (Exception e) {
                Log.e(TAG, "loadApps(); error here, maybe the memory error");
                app.icon = null;
            }
            Log.d(TAG, "checking this; " + app.name.toString());

            // This app's own entry is renamed and flagged, and a tap on it opens SettingsActivity
            // instead of launching.
            if (app.name.toString().equals(thisPackage)) {
                Log.d(TAG, "match found");
                app.labelString = "A Simple Launcher settings";
                app.label = "A Simple Launcher settings";
                app.setIsSimpleLauncher(true);
            } else {
                // Every entry needs labelString set, because both the sort and the grid read it.
                app.labelString = app.label.toString();
            }

            app.isChecked = false;
            apps.add(app);

        }
        // Add the specific apps we are going to include in the launcher
        this.apps.add(0, setIncludedApp(AppsListActivity.APP_CALC).launcherItemToAppDetail(mResources));
        this.apps.add(0, setIncludedApp(AppsListActivity.APP_DIALER).launcherItemToAppDetail(mResources));
        this.apps.add(1, setIncludedApp(AppsListActivity.APP_SMS).launcherItemToAppDetail(mResources));
        this.apps.add(2, setIncludedApp(AppsListActivity.APP_WEATHER).launcherItemToAppDetail(mResources));
        this.apps.add(3, setIncludedApp(AppsListActivity.APP_MAPS).launcherItemToAppDetail(mResources));
        this.apps.add(4, setIncludedApp(AppsListActivity.APP_CAMERA).launcherItemToAppDetail(mResources));
        this.apps.add(5, setIncludedApp(AppsListActivity.APP_LIGHT).launcherItemToAppDetail(mResources));
        this.apps.add(6, setIncludedApp(AppsListActivity.APP_NEWS).launcherItemToAppDetail(mResources));

        // Ordering ignores case, so "camera" sorts before "Clock". Collections.sort is stable, so
        // entries with equal labels keep their insertion order.
        Collections.sort(this.apps, new Comparator<AppDetail>() {
            @Override
            public int compare(final AppDetail object1, final AppDetail object2) {
                return object1.labelString.compareToIgnoreCase(object2.labelString);
            }
        });
    }


    private void loadGridView() {
        Log.i(TAG, "loadGridView(), starting");

        this.list = (GridView) findViewById(R.id.apps_grid);

        // The adapter wraps the same apps list, so getItemAtPosition in the click handler returns
        // the same object as apps.get(pos).
        final ArrayAdapter<AppDetail> arrayAdapter = new ArrayAdapter<AppDetail>(this, R.layout.list_item, this.apps) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Log.d(TAG, "getView(), position: " + position);
                AppDetail thing = apps.get(position);
                // Views are reused here, so every property below must be set on each call, or a
                // recycled view would keep the previous item's values.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.list_item, null);
                }

                ImageView logo = (ImageView) convertView.findViewById(R.id.item_app_icon);

                // A resource id other than -1 takes precedence over the Drawable.
                if (thing.getIntIcon() != -1) {
                    logo.setImageResource(thing.getIntIcon());
                } else {
                    logo.setImageDrawable(thing.getIcon());
                }
                String appString = thing.getLabelString();
                TextView appName = (TextView) convertView.findViewById(R.id.item_app_label);
                appName.setText(appString);

                RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.item_layout);

                // The colors come from an ItemColors built from the label text. The foreground
                // color serves both the label and, on default items, the icon tint.
                ItemColors colorChoices = new ItemColors(appString);
                int colorForeground = colorChoices.getForeground();
                appName.setTextColor(colorForeground);

                rl.setBackgroundColor(colorChoices.getBackground());

                if (thing.isDefaultItem()) {
                    logo.setColorFilter(colorForeground);
                } else {
                    // Clearing the filter matters with recycled views: without it, a scanned app
                    // could keep the tint of a default item shown earlier in the same view.
                    logo.setColorFilter(null);
                }
                return convertView;
            }

        };     // end of array adapter description
        this.list.setAdapter(arrayAdapter);
    }


    /**
     * Builds the LauncherItem for one built-in key, setting the intent parts, icon resource and
     * label for that entry. Any other key logs an error and returns null.
     */
    private LauncherItem setIncludedApp(String appName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);


        if (appName.equals(APP_CALC)) {
            LauncherItem item = new LauncherItem(APP_CALC);
            item.setIntentAction(Intent.ACTION_MAIN);
            item.setIntentCategory("android.intent.category.APP_CALCULATOR");

            // Calculator is the only built-in entry given an intent flag here.
            item.setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            item.setIconResourceId(R.drawable.calculator);
            item.setExternalAppString(mResources.getString(R.string.app_calc));
            item.setDefaultItem(true);

            item.setIconResourceId(R.drawable.calculator);
            return item;
        } else if (appName.equals(APP_DIALER)) {
            LauncherItem item = new LauncherItem(APP_DIALER);
            Intent i = new Intent(Intent.ACTION_DIAL);
            item.setIntentAction(i.getAction());
            item.setIconResourceId(R.drawable.ic_phone_white_48dp);
            item.setExternalAppString(mResources.getString(R.string.app_dialer));
            item.setDefaultItem(true);
            // Stores the drawable's entry name alongside its id.
            item.setIconResourceString(mResources.getResourceEntryName(R.drawable.ic_phone_white_48dp));
            return item;
        } else if (appName.equals(APP_SMS)) {
            LauncherItem item = new LauncherItem(APP_SMS);
            item.setIntentAction(Intent.ACTION_MAIN);
            item.setIntentCategory(Intent.CATEGORY_DEFAULT);
            // For this entry, the click fallback builds ACTION_MAIN with CATEGORY_DEFAULT and this
            // MIME type.
            item.setIntentType("vnd.android-dir/mms-sms");
            item.setIconResourceId(R.drawable.ic_message_white_48dp);
            item.setExternalAppString(mResources.getString(R.string.app_sms));
            item.setDefaultItem(true);
            item.setIconResourceString(mResources.getResourceEntryName(R.drawable.ic_message_white_48dp));
            return item;
        } else if (appName.equals(APP_WEATHER)) {
            // The default locale's display country is used as the location when no weatherLocation
            // preference is saved.
            Locale locale = Locale.getDefault();
            String country = locale.getDisplayCountry();
            Log.d("TAG", "Country: " + country);

            String defaultLoc = prefs.getString("weatherLocation", country);
            LauncherItem item = new LauncherItem(APP_WEATHER);
            // The location is encoded, so a space in it is escaped in the query.
            item.setMisc("https://www.duckduckgo.com/?q=\\accuweather+" + Uri.encode(defaultLoc));
            item.setIconResourceId(R.drawable.weather);
            item.setIconResourceString(mResources.getResourceEntryName(R.drawable.weather));
            item.setDefaultItem(true);
            return item;
        } else if (appName.equals(APP_MAPS)) {
            LauncherItem item = new LauncherItem(APP_MAPS);
            Intent i = new Intent(Intent.ACTION_VIEW);
            // This Intent only supplies its action; the package is stored separately with
            // setIntentPackage.
            i.setPackage("com.google.android.apps.maps");
            item.setIntentAction(i.getAction());
            item.setIntentPackage("com.google.android.apps.maps");
            item.setIconResourceId(R.drawable.maps);
            item.setExternalAppString(mResources.getString(R.string.app_maps));
            item.setIconResourceString(mResources.getResourceEntryName(R.drawable.maps));
            item.setDefaultItem(true);
            return item;
        } else if (appName.equals(APP_CAMERA)) {
            LauncherItem item = new LauncherItem(APP_CAMERA);
            Intent i = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            item.setIntentAction(i.getAction());
            item.setIconResourceId(R.drawable.camera);
            item.setExternalAppString(mResources.getString(R.string.app_camera));
            item.setDefaultItem(true);
            item.setIconResourceString(mResources.getResourceEntryName(R.drawable.camera));
            return item;
        } else if (appName.equals(APP_LIGHT)) {
            LauncherItem item = new LauncherItem(APP_LIGHT);
            // Light and news store a package name as the external app string and set no intent
            // action, unlike the other entries, which store a resource string.
            item.setExternalAppString("ru.wildev.flashlighter");
            item.setIconResourceId(R.drawable.torch);
            item.setIntentAction(null);
            item.setDefaultItem(true);
            item.setIconResourceString(mResources.getResourceEntryName(R.drawable.torch));
            return item;
        } else if (appName.equals(APP_NEWS)) {
            LauncherItem item = new LauncherItem(APP_NEWS);
            item.setExternalAppString("com.google.android.apps.genie.geniewidget");
            item.setDefaultItem(true);
            item.setIconResourceString(mResources.getResourceEntryName(R.drawable.news));
            item.setIconResourceId(R.drawable.news);
            return item;
        } else {
            Log.e(TAG, "setIncludedApps(), error here, couldn't find this app: " + appName);
            return null;
        }
    }


    private void addClickListener() {
        Log.i(TAG, "addClickListener(), starting");
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, final View v, final int pos, long id) {
                // Logging is wrapped so that a failure while reading the name cannot stop the
                // launch below.
                try {
                    Log.i(TAG, "onItemClick(), pos: " + pos + "; app: " + apps.get(pos).name.toString());
                } catch (Exception e) {
                    Log.e(TAG, "onClickListener(), problem logging some variables");
                }
                final AppDetail thing = (AppDetail) list.getItemAtPosition(pos);
                Log.i(TAG, "onItemClick(), thing: " + thing.toString());
                Log.d(TAG, "onItemClick(), thing2: [" + thing.label.toString() + "]");
                if (mPlaySounds > 0) {
                    mClickSound.start();
                }

                // If the user is not launching the Launcher Settings, then try to launch the app
                if (!thing.getIsSimpleLauncher()) {
                    try {
                        // For a package with no launch intent this returns null; any exception
                        // startActivity then throws sends control to the fallback in the catch.
                        Intent i = manager.getLaunchIntentForPackage(apps.get(pos).name.toString());
                        // The returned launch intent carries FLAG_ACTIVITY_NEW_TASK, which a start
                        // from the application context requires.
                        getApplicationContext().startActivity(i);
                    } catch (Exception e) {
                        Log.e(TAG, "onItemClick(), startActivity failed, going to try something else");
                        Intent i = new Intent();
                        // The weather page opens only when the label equals "simple weather"
                        // ignoring case and misc holds a URL. Every other entry gets an intent
                        // built from its stored action, category and type.
                        if (!thing.getLabelString().equalsIgnoreCase(APP_WEATHER) || thing.getMisc() == null) {
                            i.setAction(thing.getIntentAction());

                            if (thing.getIntentCategory() != null) {
                                Log.d(TAG, "onClick, adding intent category; " + thing.getIntentCategory());
                                i.addCategory(thing.getIntentCategory());
                            }

                            if (thing.getIntentType() != null) {
                                Log.d(TAG, "onClick, adding intent type");
                                i.setType(thing.getIntentType());
                            }

                            // resolveActivity checks for a handler first; if starting still
                            // throws, only a log is written and nothing is shown to the user.
                            if (i.resolveActivity(getPackageManager()) != null) {
                                try {
                                    startActivity(i);
                                    return;
                                } catch (Exception ex) {
                                    Log.e(TAG, "onClick() that thing didn't work, Plan B ... has been commented out");
                                }
                            } else {
                                // Nothing can handle this item, so it isn't installed. Offer to install it.
                                Log.d(TAG, "onClick, resolve is null for " + thing.getLabelString());
                                // The entry's name is passed as the Play Store package id.
                                offerToInstallApp(thing.getName().toString());
                                return;
                            }

                        } else {
                            Log.i(TAG, "onClick(), going to start weather activity; url: " + thing.getMisc());
                            // WeatherActivity reads the page address from the "url" extra.
                            Intent i1 = new Intent(getApplicationContext(), WeatherActivity.class);
                            i1.putExtra("url", thing.getMisc());
                            startActivity(i1);
                        }
                    }

                } else {                                    // Looks like the user was trying to access Launcher Settings
                    Log.i(TAG, "addClickListener(), adding onClick for Launcher Settings");
                    Intent dialogIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                    startActivity(dialogIntent);
                }

            }
        });
    }

    /**
     * Asks whether to open the Play Store page for finalAppString; choosing No only closes the
     * dialog.
     */
    private void offerToInstallApp(final String finalAppString) {
        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {     // Yes button clicked
                    // The market: link needs a store app; when none handles it, the https store
                    // page is opened by whatever handles web links.
                    try {
                        // This part opens a new page in the Play Store App in order to install this new app.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + finalAppString)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + finalAppString)));
                    }
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(AppsListActivity.this);
        builder.setMessage("The required app is not on your device. Go to Play Store for installation?")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }


}
