/*
 * Runs the home screen: a grid of LauncherItem tiles, a battery label, and settings and help
 * buttons. onCreate loads the saved tile list from a JSON file, or builds a default set, and pads
 * or trims it to the ScreenFrame's cell count. It then binds the list through an ArrayAdapter
 * whose getView sizes each cell, colours it by row and attaches click and long-click actions.
 * onResume and onPause register and unregister the time, battery and power receivers and a clock
 * timer as a pair, and onStop writes the list back to disk. Tiles chosen in
 * AppsListSelectorActivity return through onActivityResult, which replaces the item at its grid
 * position and rebuilds the adapter.
 */
package com.alvavo.asimplelauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainScreenActivity extends Activity {

    /**
     * Preference key read by queryRunTutorial (default true) and cleared by tutorialShown, so the
     * tour runs only on the first delayed check that finds it unset.
     */
    public static final String PREF_TUTORIAL = "showTutorial";
    public static final String TAG = "MainScreenActivity";
    /**
     * Labels of the built-in tiles. setIncludedApp, setupDefaultItems and the click handler match
     * items by these strings, so changing one changes which tile a label maps to.
     */
    public static final String APP_WEATHER = "simple weather";
    public static final String APP_CALC = "calculator";
    public static final String APP_CONTACTS = "contacts";
    public static final String APP_SMS = "sms";
    public static final String APP_DIALER = "phone";
    public static final String APP_MAPS = "maps";
    public static final String APP_CAMERA = "camera";
    public static final String APP_LIGHT = "light";
    public static final String APP_NEWS = "news";
    public static final String APP_GALLERY = "pictures";
    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult. They share values
     * with the colour selectors below (3 appears in both), but the two sets are never compared
     * with each other.
     */
    public static final int SELECT_CONTACT = 1;
    public static final int SELECT_PICTURE = 3;
    public static final int SELECT_APP = 4;
    public static final int SETTINGS = 5;
    /**
     * Selectors for findColor, each mapped to one theme attribute.
     */
    public static final int BACKGROUND_COLOR = 3;
    public static final int PRIMARY_COLOR = 1;
    public static final int SECONDARY_COLOR = 2;
    /**
     * Upper bound of the logarithmic volume curve in onCreate.
     */
    private static final int MAX_VOLUME = 100;
    /**
     * Static, so it survives activity re-creation within the process. -1 means not measured yet,
     * and onCreate measures it only once, capped at 8.
     */
    private static double screenInches = -1;
    /**
     * Static players, released in each onCreate before new ones are assigned.
     */
    private static MediaPlayer mClickSound;
    private static MediaPlayer mLongClickSound;
    private static LayoutInflater mLayoutInflater;
    private static BroadcastReceiver mTimeReceiver;
    private static TextView mTimeView;
    private static Resources mResources;
    /**
     * Static grid geometry. In auto mode onCreate only builds a new frame while screenInches is
     * -1, so later instances in the same process reuse the first one.
     */
    private static ScreenFrame mScreenFrame;
    /**
     * Posted from onResume. mDelayedCheckScheduled stays true until the runnable runs, so repeated
     * resumes within the delay don't queue it twice.
     */
    private static Runnable mDelayedCheck;
    private static ImageView batteryImageView;
    private static boolean mDelayedCheckScheduled;
    /**
     * Bound to the looper of the thread that constructs the activity; it posts the delayed checks,
     * grid reloads and activity starts.
     */
    final Handler mHandler = new Handler();
    private GridView mItemGrid;
    private Context mContext;
    private Activity mActivity;
    private Timer mUpdateTimer;
    private TimerTask mUpdateTimerTask;
    /**
     * Tile list backing the adapter. Index equals grid position, which insertItem and the
     * long-click guard rely on.
     */
    private ArrayList<LauncherItem> mItems;
    private int itemCount;

    /**
     * Grid height last read in getView.
     */
    private int height;

    /**
     * Largest row height computed so far, -1 before the first getView. mLastCellHeight holds the
     * most recent one, and checkKeyboardError compares that against the screen.
     */
    private int mCellHeight = -1;
    private int mLastCellHeight = -1;
    /**
     * Cell width in pixels; it stays non-positive until derived. showFirstTimeTour and
     * fixGridSizing fill it only while it is not positive.
     */
    private int mCellWidth = -1;
    /**
     * Rows on screen, set by fixGridSizing and used to divide the grid height.
     */
    private int mRowCount = -1;
    private int mColor1;
    private int mColor2;
    /**
     * Last whole percent shown. It is -1 until the first battery broadcast, and showBatteryLevel
     * ignores -1.
     */
    private int mBatteryLevel = -1;
    private boolean mIsCharging = false;
    private ArrayList<DefaultItem> mDefaultItems;
    private SimpleDateFormat mSimpleDateFormat;
    private int dodgyWorkaroundVariable = 0;
    private boolean mIconMask = false;
    /**
     * Grid position of the app shortcut being added. It is kept in a field so the rename dialog's
     * OK handler can find the item after onActivityResult has returned.
     */
    private int mGridPos = -1;
    private String mAppShortcutLabel;
    private int mThemeSetting = 0;
    private SharedPreferences mPrefs;
    /**
     * Click-sound choice parsed from the playSoundsString preference; 0 means no click sound.
     */
    int mPlaySounds;
    String mPlaySoundsString;
    private Looper mLooper;
    /**
     * Volume level on a 0–100 scale, fed to the log curve in onCreate.
     */
    private int mVolume = 50;
    private TextView batteryView = null;
    private IntentFilter mSmsIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    /**
     * Handles the sticky ACTION_BATTERY_CHANGED broadcast. Any non-zero plugged extra counts as
     * charging. The label text and icon change only when the whole percent changes, while the
     * charging colour is refreshed on every broadcast.
     */
    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {

            int rawlevel = intent.getIntExtra("level", -1);

            int scale = intent.getIntExtra("scale", -1);

            int status = intent.getIntExtra("plugged", -1);

            Log.i(TAG, "onReceive(), battery: " + rawlevel + "; action: " + intent.getAction() + "; plugged: " + status);

            if (status == 0) {
                mIsCharging = false;
            } else {
                mIsCharging = true;
            }

            // Scales the raw level to a percent in float math, then truncates. For example level
            // 45 of scale 50 gives 90, and 2 of 3 gives 66.
            int newBatteryLevel = (int) ((rawlevel * 100.0f) / scale);
            if (newBatteryLevel != mBatteryLevel) {
                mBatteryLevel = newBatteryLevel;
                showBatteryLevel(mBatteryLevel);
            }
            showChargingStatus();
        }
    };
    /**
     * Runs on power connect and disconnect, whose intents carry no battery data. It therefore
     * reads the sticky battery intent by registering a null receiver, and treats both charging and
     * full as charging.
     */
    BroadcastReceiver PowerStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent powerIntent) {
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL);
            Log.i(TAG, "onReceive(), isCharging battery: " + isCharging);
            mIsCharging = isCharging;
            showChargingStatus();
        }
    };

    /**
     * Temporarily enables PretendLauncherActivity and launches the HOME intent in a new task, so
     * the system resolves the home screen again. It then restores the component to its manifest
     * default state. DONT_KILL_APP keeps this process alive across both state changes.
     */
    public static void resetPreferredLauncherAndOpenChooser(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, PretendLauncherActivity.class);
        packageManager.setComponentEnabledSetting(
                componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        Intent selector = new Intent(Intent.ACTION_MAIN);
        selector.addCategory(Intent.CATEGORY_HOME);
        selector.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(selector);

        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }

    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate(), starting");
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        Log.i(TAG, "Country date: " + df.format(new Date()));
        // The cast assumes the locale's short date format is a SimpleDateFormat; showTime reuses
        // it for the clock tile.
        mSimpleDateFormat = (SimpleDateFormat) df;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Loads the sound choice and applies the theme before setContentView, so the layout
        // inflates with the theme's attributes.
        loadGlobalPrefs();

        setContentView(R.layout.main_screen);

        // Logarithmic volume: 1 - ln(100 - v) / ln(100). With v = 50 this is 1 - 3.912 / 4.605 ≈
        // 0.15, so samples 2 and 4 play at about 15% volume.
        double vol = 1 - (Math.log(MAX_VOLUME - mVolume) / Math.log(MAX_VOLUME));
        float fvol = (float) vol;

        // 1–4 choose the click sample, and only samples 2 and 4 get the scaled volume. Any other
        // value, including 0, leaves mClickSound released, and playSound only starts it when
        // mPlaySounds is above 0. Players of an earlier instance are released first.
        if (mClickSound != null) {
            mClickSound.release();
        }
        if (mLongClickSound != null) {
            mLongClickSound.release();
        }
        if (mPlaySounds == 1) {
            mClickSound = MediaPlayer.create(this, R.raw.click);
        } else if (mPlaySounds == 2) {
            mClickSound = MediaPlayer.create(this, R.raw.click2);
            mClickSound.setVolume(fvol, fvol);
        } else if (mPlaySounds == 3) {
            mClickSound = MediaPlayer.create(this, R.raw.click3);
        } else if (mPlaySounds == 4) {
            mClickSound = MediaPlayer.create(this, R.raw.click4);
            mClickSound.setVolume(fvol, fvol);
        }

        // Created whatever the click setting is; the long-click handler plays it only when
        // mPlaySounds is above 0.
        mLongClickSound = MediaPlayer.create(this, R.raw.long_click);
        mDefaultItems = new ArrayList<>();
        mLayoutInflater = getLayoutInflater();
        mResources = getResources();
        mContext = this;
        mActivity = this;
        // Clears the restart flag, so a value left from an earlier session can't raise the restart
        // prompt after the next settings visit.
        resetAskRestartPref();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.i(TAG, "onCreate() 1, inches: " + screenInches);

        // Screen size preference, stored as a string. 0, 1, 2 and 4 force frames of 5, 8, 10 and
        // 11 inches; 3 (the default) and any other value measure the display. For example a
        // measured 10.1-inch tablet is capped to 8 and gets the same frame as setting 1.
        int screenSetting = Integer.parseInt(mPrefs.getString("overrideScreenSize", "3"));
        Log.i(TAG, "onCreate(), screenSetting: " + screenSetting);
        if (screenSetting == 0) { //phone
            mScreenFrame = new ScreenFrame(5);
        } else if (screenSetting == 1) { //small tablet
            mScreenFrame = new ScreenFrame(8);
        } else if (screenSetting == 2) { //big tablet
            mScreenFrame = new ScreenFrame(10);
        } else if (screenSetting == 4) {
            mScreenFrame = new ScreenFrame(11);
        } else if (screenInches == -1) {
            screenInches = Util.getScreenInches(this);
            if (screenInches > 8) {
                screenInches = 8;
            }
            mScreenFrame = new ScreenFrame(screenInches);
            Log.i(TAG, "onCreate(), inches: " + screenInches);
        }

        // Must run before loadGridView, whose icon fallback searches mDefaultItems by label.
        setupDefaultItems();

        mItemGrid = (GridView) findViewById(R.id.apps_grid_main);

        boolean forcePortrait = mPrefs.getBoolean("forcePortrait", false);
        boolean forceReset = mPrefs.getBoolean("forceReset", false);
        // Read once here; getView applies the colour-matrix mask to non-default icons only when
        // this is set.
        mIconMask = mPrefs.getBoolean("iconMask", false);

        if (forcePortrait) {
            Log.i(TAG, "onCreate(), forcing portrait");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            Log.i(TAG, "onCreate(), not forcing portrait");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        // Empty when config.txt is missing or unreadable, which sends onCreate to the default tile
        // set below.
        ArrayList tempList = loadThemAll();

        Log.d(TAG, "onCreate(); tempList: " + tempList.size());

        // A saved list is kept only with more than five entries and no forceReset. Slots 0 and 1
        // are then overwritten with fresh clock and all-items tiles, so those two never come from
        // the file. In this path the clock opens the alarm list, while a fresh default clock opens
        // date settings.
        if ((tempList.size() > 5) && (!forceReset)) {
            mItems = tempList;

            LauncherItem l = new LauncherItem("clock");
            l.setIntentAction(new Intent(AlarmClock.ACTION_SHOW_ALARMS).getAction());
            l.setIconResourceString(mResources.getResourceEntryName(R.drawable.clock));
            l.setDefaultItem(true);
            mItems.remove(0);
            mItems.add(0, l);

            l = new LauncherItem("all items");
            l.setIntentAction(null);
            l.setIconResourceId(R.drawable.list);
            l.setDefaultItem(true);
            l.setIconResourceString(mResources.getResourceEntryName(R.drawable.list));
            mItems.remove(1);
            mItems.add(1, l);

        } else {
            // Fresh layout: clock at 0 and all items at 1 (the long-click handler refuses
            // positions below 2), then ten built-in apps, twelve tiles in all.
            LauncherItem l = new LauncherItem("all items");
            l.setIntentAction(null);
            l.setIconResourceId(R.drawable.list);
            l.setDefaultItem(true);
            l.setIconResourceString(mResources.getResourceEntryName(R.drawable.list));

            LauncherItem clock = new LauncherItem("clock");
            clock.setIntentAction(new Intent(Settings.ACTION_DATE_SETTINGS).getAction());
            clock.setIconResourceString(mResources.getResourceEntryName(R.drawable.clock));
            clock.setDefaultItem(true);

            mItems = new ArrayList<>();
            mItems.add(clock);
            mItems.add(l);

            mItems.add(setIncludedApp(APP_DIALER));
            mItems.add(setIncludedApp(APP_CONTACTS));
            mItems.add(setIncludedApp(APP_SMS));
            mItems.add(setIncludedApp(APP_WEATHER));
            mItems.add(setIncludedApp(APP_CALC));
            mItems.add(setIncludedApp(APP_MAPS));
            mItems.add(setIncludedApp(APP_CAMERA));
            mItems.add(setIncludedApp(APP_GALLERY));
            mItems.add(setIncludedApp(APP_LIGHT));
            mItems.add(setIncludedApp(APP_NEWS));
        }
        // itemCount keeps the count before padding; the trimming step below reuses it.
        itemCount = mItems.size();

        Log.i(TAG, "onCreate(), final item count: " + itemCount);

        // Pads the list with question-mark blanks up to the frame's cell count. For example 15
        // cells and 12 items give diff 3, and tiles blank 0, blank 1 and blank 2 are appended at
        // indexes 12 to 14.
        int finalCount = mScreenFrame.getCellCount();
        int diff = finalCount - itemCount;

        if (diff > 0) {
            Log.i(TAG, "onCreate(), there is a cell shortfall of " + diff);
            for (int q = 0; q < diff; q++) {
                LauncherItem l = new LauncherItem("blank " + q);
                l.setIconResourceId(R.drawable.question_mark);
                l.setGridPos(q + diff);
                l.setDefaultItem(true);
                l.setIconResourceString(mResources.getResourceEntryName(R.drawable.question_mark));
                mItems.add(l);
            }
        }

        // Trims the tail so the grid holds no more tiles than cells; each pass removes the element
        // at index cellCount. For example 20 items and 15 cells run the loop 5 times, removing
        // indexes 15 to 19 as they shift down.
        if (itemCount > mScreenFrame.getCellCount()) {
            Log.i(TAG, "onCreate(), too many items to display, need to delete some");
            for (int c = mScreenFrame.getCellCount(); c < itemCount; c++) {
                Log.i(TAG, "onCreate(), deleting " + c);
                mItems.remove(mScreenFrame.getCellCount());
            }
        }

        Log.i(TAG, "onCreate(), setting batteryView, if it's null");
        // Found before any broadcast arrives. showBatteryLevel and showChargingStatus skip their
        // work while batteryView is null.
        batteryView = (TextView) findViewById(R.id.battery_label);
        batteryImageView = (ImageView) findViewById(R.id.battery_icon);
        batteryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound();
                Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                startActivity(intent);
            }
        });
        // Brings the grid above the progress layout, which showApps and selectAppToReplace raise.
        hideProgressBar();
        Button settingsButton = (Button) findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound();
                Intent i = new Intent(mContext, SettingsActivity.class);
                // Started for a result, so onActivityResult can offer a restart when settings set
                // the restart flag.
                startActivityForResult(i, SETTINGS);
            }
        });
        Button helpButton = (Button) findViewById(R.id.help_button);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound();
                Intent i = new Intent(mContext, HtmlActivity.class);
                startActivity(i);
            }
        });

        Log.d(TAG, "onCreate(), about to load grid");
        // Builds the adapter, then fixGridSizing runs again. Before the first layout pass the grid
        // width is 0, so the cell width derived here stays 0 and is retried on a later call.
        loadGridView();

        fixGridSizing();

        // With defaultCheck on, compares the package that currently answers HOME with a fixed
        // package name and, when they differ, reopens the home chooser.
        if (mPrefs.getBoolean("defaultCheck", false)) {
            Log.i(TAG, "onCreate(), checking to see if default launcher");
            String name = findLauncherPackageName();
            String defaultName = "com.alvavo.simplehome";
            if (name.equals(defaultName)) {
                Log.i(TAG, "onCreate(), this IS the default launcher");
            } else {
                Log.i(TAG, "onCreate(); launcher NOT default, this is: " + name);
                resetPreferredLauncherAndOpenChooser(mContext);
            }
        }

        // Forces the allowSms preference off on every create.
        turnOffSms();

        // Updates the clock tile on each system minute tick; registered in onResume and
        // unregistered in onPause.
        mTimeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {

                if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                    //the time changed
                    try {
                        // The grid's first cell is the clock, as the timer finds it: mTimeView may be
                        // a cell that the grid measured and never showed. A tick that arrives before
                        // the grid has drawn the clock tile throws and is caught here.
                        showTime((TextView) mItemGrid.getChildAt(0).findViewById(R.id.item_app_label));
                    } catch (Exception e) {
                        Log.e(TAG, "onCreate(), issue here with time receiver / clock");
                        e.printStackTrace();
                    }
                }
            }
        };

        //setup rate the app
        try {
            // Guarded so that a failure in the rating prompt can never stop the launcher from
            // starting. If the condition is satisfied, "Rate this app" dialog will be shown
            AppRater.app_launched(this, mColor1, mColor2);
        } catch (Exception e) {
            Log.e(TAG, "onCreate(); AppRater had an issue! " + e.toString());
            e.printStackTrace();
        }

        // Runs 1700 ms after onResume. It rechecks the grid height against the screen, clears the
        // scheduled flag so the next resume can post it again, and shows the tour on first run.
        mDelayedCheck = new Runnable() {
            public void run() {
                Log.i(TAG, "mDelayedCheck() / onResume(), checking for keyboard/screen error");
                checkKeyboardError();
                mDelayedCheckScheduled = false;

                if (queryRunTutorial()) {
                    showFirstTimeTour();
                    tutorialShown();
                }
            }
        };
    }

    /**
     * Gathers the sizes the tutorial overlay needs. The bar height is the helper layout plus the
     * status bar, the cell height is the grid height divided by mRowCount, and the cell width
     * falls back from mTimeView to the first grid child. If reading both widths throws, it shows a
     * toast and returns without a tour.
     */
    private void showFirstTimeTour() {
        Log.i(TAG, "showFirstTimeTour(), (tutorial) starting; count: " + mItemGrid.getCount());
        RelativeLayout rl = (RelativeLayout) mItemGrid.getChildAt(0);
        if (mItemGrid != null) {
            LinearLayout llh = (LinearLayout) findViewById(R.id.helper_layout);
            // Offset in pixels from the top of the window to the grid.
            int barHeight = (llh.getHeight()) + Util.getStatusBarHeight(mContext);
            Log.d(TAG, "showFirstTimeTour(), (tutorial) helper and status bar height: " + barHeight);
            if (mCellWidth <= 0) {
                try {
                    mCellWidth = mTimeView.getWidth();
                    Log.d(TAG, "tutorial: mCellWidth: " + mCellWidth);
                } catch (Exception e) {
                    Log.e(TAG, "showFirstTimeTour(); error getting the cell width from mTimeView. Will try something else.");
                    e.printStackTrace();
                    mCellWidth = 0;
                }
                try {
                    if (mCellWidth <= 0) {
                        mCellWidth = rl.getWidth();
                        Log.d(TAG, "tutorial: 2 mCellWidth: " + mCellWidth);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "showFirstTImeTour(); failed again, just abort this");
                    e.printStackTrace();
                    Toast.makeText(mContext, "Sorry! Could not show tour!", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // Integer division; for example a 1000 px grid with 5 rows gives 200 px per cell.
            Tutorial t = new Tutorial(this, R.id.battery_layout, R.id.help_button, R.id.settings_button, mItemGrid.getHeight() / mRowCount, mCellWidth, barHeight);
            t.startTutorial();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i(TAG, "onResume(), starting, registering receivers");

        // Pairs with the unregister in onPause, so one registration exists at a time.
        registerReceiver(mTimeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        Log.i(TAG, "onResume(), registering receivers");
        registerReceivers();
        // Refreshes the clock at once instead of waiting up to a minute for the next tick.
        if (mTimeView != null) {
            showTime(mTimeView);
        }
        Log.d(TAG, "onResume(), mDelayedCheckScheduled: " + mDelayedCheckScheduled);

        // delayed check for the keyboard error that makes the screen draw at half size
        if (!mDelayedCheckScheduled) {
            mHandler.postDelayed(mDelayedCheck, 1700);
            mDelayedCheckScheduled = true;
        }
        // Re-reads sound and theme preferences, which settings may have changed. The colour fields
        // are refreshed for later getView calls; cells already bound keep their colours until the
        // grid is rebuilt.
        loadGlobalPrefs();
        showChargingStatus();
        hideProgressBar();

        // On by default. The timer repaints the clock every 110 seconds in addition to the tick
        // receiver.
        if (queryForceTimeUpdates()) {
            startTimeUpdater();
        }
        Log.d(TAG, "onResume(), complete");
    }

    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart(), starting");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause(), starting");
        try {
            // Unregistering a receiver that isn't registered throws IllegalArgumentException,
            // which is logged here.
            unregisterReceiver(mTimeReceiver);
        } catch (Exception e) {
            Log.e(TAG, "onPause(), error unregistering mTimeReceiver");
            e.printStackTrace();
        }
        Log.i(TAG, "onPause(), unregistering receivers");

        unregisterReceivers();
        // Stops the forced clock updates; startTimeUpdater builds a new timer on the next resume.
        cancelTimer();
    }

    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop(), starting");
        // Writes the tile list on every stop, so edits made through onActivityResult are on disk
        // before the process can be killed in the background.
        saveThemAll(mItems);

        // After ten counted launches the counter is reset and the activity finishes;
        // updateStopCount runs before each plain startActivity from a tile. finishAffinity,
        // available from API 16, also finishes the activities below it in the task.
        if (timeToFullyStop()) {
            Log.i(TAG, "onStop(), time to fully stop");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy(), starting");
    }

    void registerReceivers() {
        // Registering for the sticky battery broadcast delivers the current state at once, so the
        // label fills in right after resume.
        registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // One receiver instance is registered with two filters; a single unregisterReceiver call
        // removes both registrations.
        IntentFilter ONfilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        registerReceiver(PowerStatusReceiver, ONfilter);
        IntentFilter OFFfilter = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(PowerStatusReceiver, OFFfilter);
    }

    void unregisterReceivers() {
        Log.i(TAG, "unregisterReceivers(), starting");
        Log.d(TAG, "unregisterReceivers() mBatteryReceiver is null: " + (mBatteryReceiver == null));
        // Both calls share one try, so if the first throws, the second is skipped.
        try {
            unregisterReceiver(mBatteryReceiver);
            unregisterReceiver(PowerStatusReceiver);
        } catch (Exception e) {
            Log.e(TAG, "unregisterReceivers(), error unregistering things");
            e.printStackTrace();
        }
    }

    /**
     * Reloads the grid when it came out too short. Example: a 1000 px root view needs at least 600
     * px; 5 rows at a last cell height of 100 give 500, so loadGridView is posted 300 ms later.
     * Before any getView, mLastCellHeight is -1, the product is negative and the reload always
     * triggers.
     */
    private void checkKeyboardError() {
        Log.i(TAG, "checkKeyboardError(), keyboard is closed");
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.launcher_layout);

        int height = rl.getRootView().getHeight();
        int grid_height = mItemGrid.getHeight();

        Log.d(TAG, "checkKeyboardError(), launcher height: " + rl.getHeight() + "; screen height: " + height + "; grid height: " + grid_height + "; cell height: " + mCellHeight + "; last cell height: " + mLastCellHeight);
        // the grid should fill at least 60% of the screen, otherwise reload it
        int mheightShouldBe = mRowCount * mLastCellHeight;
        int minHeightShouldBe = (int) (height * 0.6f);

        Log.d(TAG, "checkKeyboardError(); height should be at least this: " + minHeightShouldBe + " it is actually: " + mheightShouldBe);
        Log.d(TAG, "checkKeyboardError();  OR last cell height: " + mLastCellHeight + "; should be at least: " + (mCellHeight * 0.9f));

        if (mheightShouldBe < minHeightShouldBe) {
            Log.d(TAG, "checkKeyboardError(), it's too small, trying to fix");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadGridView();
                }
            }, 300);
        }
    }

    /**
     * Builds the built-in tile for one of the APP_ constants. Each tile is marked as a default
     * item and stores its icon's resource entry name, which getView resolves back to a drawable by
     * name. Tiles with an intent action are launched through that action in the click handler;
     * tiles with only an external package string take its install-or-launch branch. Unknown names
     * return null.
     */
    private LauncherItem setIncludedApp(String appName) {

        if (appName.equals(APP_CALC)) {
            LauncherItem l = new LauncherItem(APP_CALC);
            l.setIntentAction(Intent.ACTION_MAIN);
            l.setIntentCategory(Intent.CATEGORY_APP_CALCULATOR);
            l.setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            l.setIconResourceId(R.drawable.calculator);
            l.setExternalAppString(mResources.getString(R.string.app_calc));
            l.setDefaultItem(true);
            l.setIconResourceString(mResources.getResourceEntryName(R.drawable.calculator));
            return l;

        } else if (appName.equals(APP_CONTACTS)) {
            LauncherItem l = new LauncherItem(APP_CONTACTS);
            l.setIntentAction(Intent.ACTION_PICK);
            // ACTION_PICK with the contact directory type. The click handler starts it for
            // SELECT_CONTACT, and onActivityResult then opens the picked contact.
            l.setIntentType("vnd.android.cursor.dir/contact");
            l.setIconResourceId(R.drawable.contacts);
            l.setExternalAppString(mResources.getString(R.string.app_contacts));
            l.setDefaultItem(true);
            l.setIconResourceString(mResources.getResourceEntryName(R.drawable.contacts));
            return l;

        } else if (appName.equals(APP_DIALER)) {
            LauncherItem l = new LauncherItem(APP_DIALER);
            l.setIntentAction(new Intent(Intent.ACTION_DIAL).getAction());
            l.setIconResourceId(R.drawable.ic_phone_white_48dp);
            l.setExternalAppString(mResources.getString(R.string.app_dialer));
            l.setDefaultItem(true);
            l.setIconResourceString(mResources.getResourceEntryName(R.drawable.ic_phone_white_48dp));
            return l;
        } else if (appName.equals(APP_SMS)) {
            LauncherItem l = new LauncherItem(APP_SMS);
            l.setIntentAction(Intent.ACTION_MAIN);
            l.setIntentCategory(Intent.CATEGORY_DEFAULT);
            // Action, default category and the SMS conversation MIME type; the click handler adds
            // each of these to the intent only when it is non-null.
            l.setIntentType("vnd.android-dir/mms-sms");
            l.setIconResourceId(R.drawable.ic_message_white_48dp);
            l.setExternalAppString(mResources.getString(R.string.app_sms));
            l.setDefaultItem(true);
            l.setIconResourceString(mResources.getResourceEntryName(R.drawable.ic_message_white_48dp));
            return l;

        } else if (appName.equals(APP_WEATHER)) {
            String country = null;
            Locale locale = Locale.getDefault();
            Log.d("TAG", "Country: " + locale.getDisplayCountry());
            // A stored weather location takes precedence over the device's display country, and
            // the value is encoded into the search query.
            country = mPrefs.getString("weatherLocation", locale.getDisplayCountry());

            LauncherItem l = new LauncherItem(APP_WEATHER);
            // No intent action is set. The click handler recognises the weather label with a
            // non-null misc value and opens WeatherActivity with this search URL.
            l.setMisc("https://www.duckduckgo.com/?q=\\accuweather+" + Uri.encode(country));
            l.setIconResourceId(R.drawable.weather);
            l.setIconResourceString(mResources.getResourceEntryName(R.drawable.weather));
            l.setDefaultItem(true);
            return l;
        } else if (appName.equals(APP_MAPS)) {
            LauncherItem l = new LauncherItem(APP_MAPS);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setPackage("com.google.android.apps.maps");
            l.setIntentAction(i.getAction());
            // The package decides the launch: the click handler tries the intent-package branch
            // first, starts that package's launch intent, and offers the store page when it isn't
            // installed.
            l.setIntentPackage("com.google.android.apps.maps");
            l.setIconResourceId(R.drawable.maps);
            l.setExternalAppString(mResources.getString(R.string.app_maps));
            l.setIconResourceString(mResources.getResourceEntryName(R.drawable.maps));
            l.setDefaultItem(true);

            return l;
        } else if (appName.equals(APP_CAMERA)) {
            LauncherItem l = new LauncherItem(APP_CAMERA);
            // Only the action is kept from this intent; the item stores strings, not the Intent.
            Intent i = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            l.setIntentAction(i.getAction());
            l.setIconResourceId(R.drawable.camera);

            l.setExternalAppString(mResources.getString(R.string.app_camera));
            l.setDefaultItem(true);
            l.setIconResourceString(mResources.getResourceEntryName(R.drawable.camera));
            return l;
        } else if (appName.equals(APP_GALLERY)) {
            LauncherItem l = new LauncherItem(APP_GALLERY);
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            l.setIntentAction(i.getAction());
            // The click handler adds this URI back as data so the picker lists external images;
            // the result comes back as SELECT_PICTURE.
            l.setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
            l.setIconResourceId(R.drawable.gallery);
            l.setExternalAppString(mResources.getString(R.string.app_gallery));
            l.setIconResourceString(mResources.getResourceEntryName(R.drawable.gallery));
            l.setDefaultItem(true);
            return l;
        } else if (appName.equals(APP_LIGHT)) {
            //flashlighter
            LauncherItem l = new LauncherItem(APP_LIGHT);

            // A package name with a null action: the click handler skips the intent path and
            // either launches this package or offers to install it.
            l.setExternalAppString("ru.wildev.flashlighter");
            l.setIconResourceId(R.drawable.torch);
            l.setIntentAction(null);
            l.setDefaultItem(true);
            l.setIconResourceString(mResources.getResourceEntryName(R.drawable.torch));
            return l;
        } else if (appName.equals(APP_NEWS)) {
            LauncherItem l = new LauncherItem(APP_NEWS);
            l.setExternalAppString("com.google.android.apps.genie.geniewidget");
            l.setDefaultItem(true);
            l.setIconResourceString(mResources.getResourceEntryName(R.drawable.news));
            l.setIconResourceId(R.drawable.news);
            return l;

        } else {
            // Null reaches the caller; onCreate only passes the APP_ constants handled above.
            Log.e(TAG, "setIncludedApps(), error here, couldn't find this app: " + appName);
            return null;
        }

    }

    /**
     * Plays click/vibrate sounds according to various settings
     */
    private void playSound() {
        // Follows the ringer mode. Silent does nothing, vibrate pulses for 20 ms, and normal plays
        // the click sample when one is selected. The whole body is guarded, so a feedback failure
        // can't stop the click action that follows it.
        try {
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    Log.i(TAG, "playSound(); Silent mode");
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    Log.i(TAG, "playSound(); Vibrate mode");
                    try {
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(20);
                    } catch (Exception e) {
                        Log.e(TAG, "playSound(), couldn't vibrate - permission..??");
                        e.printStackTrace();
                    }
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    Log.i(TAG, "playSound; Normal mode");
                    if (mPlaySounds > 0) {
                        mClickSound.start();
                    }
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "playSound(), some sort of issue here");
            e.printStackTrace();
        }
    }

    private void loadGlobalPrefs() {
        mPlaySoundsString = mPrefs.getString("playSoundsString", "0");
        mPlaySounds = Integer.parseInt(mPlaySoundsString);
        Log.d(TAG, "loadGlobalPrefs(); playSoundsInt: " + mPlaySounds);
        loadTheme(mPrefs);
    }

    private void loadTheme(SharedPreferences prefs) {
        // Theme index stored as a string, default 4; values outside 0–7 keep the active theme. The
        // colours are read after setTheme, so they come from the new theme.
        int theme = Integer.parseInt(prefs.getString("theme", "4"));
        mThemeSetting = theme;
        if (theme == 0) {
            setTheme(R.style.BlackWhiteTheme);

        } else if (theme == 1) {
            setTheme(R.style.TealLimeTheme);

        } else if (theme == 2) {
            setTheme(R.style.BlueYellowTheme);

        } else if (theme == 3) {
            setTheme(R.style.YellowPurpleTheme);

        } else if (theme == 4) {
            setTheme(R.style.BlueOnlyTheme);
        } else if (theme == 5) {
            setTheme(R.style.IndigoDaisyTheme);
        } else if (theme == 6) {
            setTheme(R.style.BlackGreenTheme);
        } else if (theme == 7) {
            setTheme(R.style.BlackGreyTheme);
        }

        // mColor1 and mColor2 are the two colours each cell alternates between in getView.
        mColor1 = findColor(PRIMARY_COLOR);
        mColor2 = findColor(SECONDARY_COLOR);

    }

    /**
     * Resolves the theme attribute for the selector and returns its raw data; with resolveRefs
     * true, a colour reference yields the colour value. An unknown selector returns -1, which as a
     * colour int is opaque white.
     */
    private int findColor(int color) {
        int foundColor = -1;
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        if (color == BACKGROUND_COLOR) {
            theme.resolveAttribute(R.attr.backgroundColor, typedValue, true);
            foundColor = typedValue.data;
        } else if (color == PRIMARY_COLOR) {
            theme.resolveAttribute(R.attr.primaryColor, typedValue, true);
            foundColor = typedValue.data;
        } else if (color == SECONDARY_COLOR) {
            theme.resolveAttribute(R.attr.secondaryColor, typedValue, true);
            foundColor = typedValue.data;
        }
        return foundColor;
    }

    /**
     * Red background while charging, otherwise near-black. Toggling visibility GONE then VISIBLE
     * forces a new layout and draw of the label.
     */
    private void showChargingStatus() {
        Log.i(TAG, "showChargingStatus; status: " + mIsCharging);

        if (batteryView != null) {
            if (mIsCharging) {
                batteryView.setBackgroundColor(mResources.getColor(R.color.red_700));

            } else {
                batteryView.setBackgroundColor(mResources.getColor(R.color.grey_black_1000));

            }
            batteryView.postInvalidate();
            batteryView.setVisibility(View.GONE);
            batteryView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The parameter shadows the field of the same name. Buckets use strict greater-than: 91–100
     * shows the full icon, 80–90 the 85 icon, and so on down to 0–8 for the plain battery icon.
     * For example 80 gives battery_85 and 79 gives battery_70.
     */
    private void showBatteryLevel(int mBatteryLevel) {
        if ((batteryView != null) && (mBatteryLevel != -1)) {
            batteryView.setText(mBatteryLevel + "%");
            batteryView.postInvalidate();
            batteryView.setVisibility(View.GONE);
            batteryView.setVisibility(View.VISIBLE);

            if (mBatteryLevel > 90) {
                batteryImageView.setImageResource(R.drawable.battery_100);
            } else if (mBatteryLevel > 79) {
                batteryImageView.setImageResource(R.drawable.battery_85);
            } else if (mBatteryLevel > 69) {
                batteryImageView.setImageResource(R.drawable.battery_70);
            } else if (mBatteryLevel > 58) {
                batteryImageView.setImageResource(R.drawable.battery_60);
            } else if (mBatteryLevel > 47) {
                batteryImageView.setImageResource(R.drawable.battery_50);
            } else if (mBatteryLevel > 36) {
                batteryImageView.setImageResource(R.drawable.battery_38);
            } else if (mBatteryLevel > 24) {
                batteryImageView.setImageResource(R.drawable.battery_35);
            } else if (mBatteryLevel > 15) {
                batteryImageView.setImageResource(R.drawable.battery_20);
            } else if (mBatteryLevel > 8) {
                batteryImageView.setImageResource(R.drawable.battery_10);
            } else {
                batteryImageView.setImageResource(R.drawable.battery);
            }

        } else {
            Log.d(TAG, "showBatteryLevel(), batteryView is null");
        }
    }

    /**
     * Drops the year by cutting at the last '/': a short date of the form M/d/yy becomes M/d, then
     * a 12-hour h:mm time is appended. A format without '/' makes lastIndexOf return -1, substring
     * throws, and the catch shows the time alone.
     */
    private void showTime(TextView v) {
        Date date = new Date();
        try {
            String new_date = mSimpleDateFormat.format(date);
            int index = new_date.lastIndexOf("/");
            String dateWithoutYear = new_date.substring(0, index);
            String complete_date = dateWithoutYear + " " + android.text.format.DateFormat.format("h:mm", date);
            v.setText(complete_date);

        } catch (Exception e) {
            Log.e(TAG, "Problem in showTime, might be PL/RU issue, will use a basic time");
            v.setText(android.text.format.DateFormat.format("h:mm", date));
        }

        Log.d(TAG, "showTime(), time on clock is " + v.getText());
    }

    /**
     * Sets the frame's column count for the current orientation, read from a resource boolean so
     * it follows configuration qualifiers, and stores the row count. It also sets equal horizontal
     * and vertical spacing from a dp value, and returns the rows and columns to loadGridView.
     */
    private GridInfo fixGridSizing() {
        Log.i(TAG, "fixGridSizing(), starting");

        int columnCount;
        int rowCount;

        if (mResources.getBoolean(R.bool.is_landscape)) {
            columnCount = mScreenFrame.getColCountLandscape();
            rowCount = mScreenFrame.getRowCountLandscape();
        } else {
            columnCount = mScreenFrame.getColCountPortrait();
            rowCount = mScreenFrame.getRowCountPortrait();
        }
        mRowCount = rowCount;

        Log.i(TAG, "fixGridSizing(), columnCount: " + columnCount + "; rowCount: " + rowCount);
        mItemGrid.setNumColumns(columnCount);

        if (mCellWidth <= 0) {
            // the cell width can't be read from the grid's children yet,
            // so derive it from the grid width
            mCellWidth = mItemGrid.getWidth() / columnCount;

            Log.i(TAG, "fixGridSizing; have set column/cell width to " + mCellWidth);

        }
        int borderSize = mResources.getInteger(R.integer.grid_border);
        Log.d(TAG, "fixGridSizing(), raw border size: " + borderSize);
        // The integer resource is treated as dp and converted with the display density; the int
        // casts below truncate the pixel value.
        float borderSizeInPixels = Util.convertDpToPixel(borderSize, mContext);

        mItemGrid.setVerticalSpacing((int) borderSizeInPixels);
        mItemGrid.setHorizontalSpacing((int) borderSizeInPixels);
        mItemGrid.postInvalidate();

        return new GridInfo(rowCount, columnCount);
    }

    /**
     * Rebuilds the adapter from mItems on each call; onCreate, insertItem and the keyboard check
     * call it after the list or layout changes. The grid is looked up again if the field is null.
     */
    private void loadGridView() {
        Log.i(TAG, "loadGridView(), starting");
        if (mItemGrid == null) {
            mItemGrid = (GridView) findViewById(R.id.apps_grid_main);
        }
        GridInfo gInfo = fixGridSizing();
        final int columnCount = gInfo.getColumnCount();
        int rowCount = gInfo.getRowCount();

        int type;

        // Portrait and landscape cells use different item layouts; the same resource boolean
        // chooses the columns in fixGridSizing.
        if (mResources.getBoolean(R.bool.is_landscape)) {
            Log.d(TAG, "loadGridView(); landscape");
            type = R.layout.launcher_item;

        } else {
            Log.d(TAG, "loadGridView(); portrait");
            type = R.layout.launcher_item_portrait;
        }
        Util.getDp(this, 60);
        final int t = type;
        final int rc = rowCount;
        // The adapter keeps its own row-colouring state (oldRow and set1), so each rebuild starts
        // the pattern afresh.
        ArrayAdapter adapter = new ArrayAdapter<LauncherItem>(this, t, mItems) {
            int oldRow = -1;
            boolean set1 = true;

            // Each bound cell is sized to one row. It gets its icon resolved and tinted, its label
            // set and its colours chosen by row, and the click and long-click listeners for the
            // item at that position are attached.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Log.d(TAG, "getView(), position: " + position + "; dodgyWorkaroundVariable: " + dodgyWorkaroundVariable);
                boolean dodgyShouldWork = false;
                if ((convertView != null) && (dodgyWorkaroundVariable >= 50)) {
                    dodgyShouldWork = true;
                    dodgyWorkaroundVariable++;
                    Log.w(TAG, "getView(), view already created - going no further; dodgy variable: " + dodgyWorkaroundVariable + "; position: " + position);
                } else {

                    try {
                        convertView = mLayoutInflater.inflate(t, null);
                        dodgyShouldWork = false;

                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                height = mItemGrid.getHeight();

                // Height parameters calculated..
                int spacing = 2;
                // GridView.getVerticalSpacing exists from API 16; older releases use the fixed 2
                // px value.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    spacing = mItemGrid.getVerticalSpacing();
                }

                // Splits the grid height into rc rows after subtracting one spacing per row, then
                // adds 1 px. Example: 1000 px, 8 px spacing and 5 rows give (1000 - 40) / 5 = 192,
                // then 193.
                int rowHeight = (height - (spacing * rc)) / rc;

                rowHeight++;//buffer

                if (rowHeight > mCellHeight) {
                    Log.i(TAG, "getView(), setting max cell height of " + rowHeight);
                    mCellHeight = rowHeight;
                }
                // checkKeyboardError tests this value. A getView that runs before the grid has a
                // height produces a row height of at most 1 px, which triggers the reload.
                mLastCellHeight = rowHeight;
                // MATCH_PARENT width fills the column; the fixed height makes every row equal.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));

                if (dodgyShouldWork) {
                    Log.w(TAG, "getView(), exiting asap...");
                    if (position == 0) {
                        ViewGroup.LayoutParams params = convertView.getLayoutParams();


                        Log.d(TAG, "getView(), capping clock to 95% of cell height");
                        params.height = rowHeight;
                        convertView.setLayoutParams(params);

                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d(TAG, "onClick(), starting clock onClick");
                            }
                        });

                    }
                    return convertView;
                }
                // Stamps the item with its index, so the long-click guard and insertItem see the
                // current position.
                LauncherItem l = mItems.get(position);
                l.setGridPos(position);

                Log.i(TAG, "getView(), going to get the icon for " + l.getLabel() + "; position: " + position);
                int iconResource;

                // Default tiles are resolved by stored entry name, because resource ids are
                // generated per build while names stay fixed. getIdentifier returns 0 when the
                // name is unknown.
                if (l.isDefaultItem()) {
                    try {
                        iconResource = mResources.getIdentifier(l.getIconResourceString(), "drawable", mContext.getPackageName());
                    } catch (Exception e) {
                        Log.e(TAG, "getView(), problem getting iconresource for " + l.getLabel() + "; will try and proceed the old way");
                        e.printStackTrace();
                        iconResource = l.getIconResourceId();
                    }

                } else {
                    iconResource = l.getIconResourceId();
                }
                final ImageView icon = (ImageView) convertView.findViewById(R.id.item_app_icon);

                // A zero id sends the item to LauncherItem.getIcon with the package manager; when
                // that yields null, the icon view is hidden.
                if (iconResource == 0) {//not a default
                    Drawable ic = l.getIcon(getPackageManager());
                    if (ic == null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            icon.setVisibility(View.GONE);
                        } else {
                            icon.setVisibility(View.GONE);
                        }

                    } else {
                        icon.setImageDrawable(ic);
                    }
                } else {
                    try {
                        icon.setImageResource(iconResource);
                        // A resource that resolved to no drawable is replaced by matching the
                        // label against mDefaultItems. The found id is written back into the item,
                        // so later rebinds use it.
                        if (icon.getDrawable() == null) {
                            Log.i(TAG, "getView(), this is null");

                            String param = l.getLabel();

                            for (int p = 0; p < mDefaultItems.size(); p++) {
                                DefaultItem item = mDefaultItems.get(p);

                                Log.d(TAG, "getView(); item: " + item.getTitle());
                                if (param.equals(item.getTitle())) {
                                    Log.d(TAG, "getView(), fixing " + l);
                                    icon.setImageResource(item.getIcon());
                                    l.setIconResourceId(item.getIcon());
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "getView(); couldn't find that icon");
                        // fixIcon returns 0, so setImageResource(0) leaves the view without an
                        // image.
                        int icResource = fixIcon(l.getLabel());
                        icon.setImageResource(icResource);
                        e.printStackTrace();
                    }
                }

                final TextView appLabel = (TextView) convertView.findViewById(R.id.item_app_label);
                appLabel.setText(l.getLabel());

                String cellName = l.getLabel();
                Log.i(TAG, "loadGridView(); label: " + cellName);
                // Only a default item labelled clock becomes the clock: its label turns into the
                // time display, mTimeView points at it, and its icon is hidden.
                if ((cellName.equals("clock")) && (l.isDefaultItem())) {
                    Log.i(TAG, "loadGridView(), setting timeView/clock");
                    mTimeView = appLabel;
                    icon.setVisibility(View.GONE);
                    showTime(mTimeView);
                }

                RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.item_layout);

                // The row index, and the row number counted from 1.
                int row = position / columnCount;

                int rowNumber = row + 1;
                int foregroundColor = mColor1;
                int backgroundColor = mColor2;

                // Checkerboard colouring. The first cell seen in a row starts with an mColor1 fill
                // on odd rows and an mColor2 fill on even rows, and each later cell in that row
                // swaps. With 3 columns, positions 0–2 get fills 1, 2, 1 and positions 3–5 get 2,
                // 1, 2. The swap state lives in the adapter, so the pattern assumes calls in
                // ascending order. The clock never takes the swap branch, so a repeated call for
                // position 0 restarts row 1.
                if ((rowNumber == oldRow) && ((!cellName.equals("clock")) || (!l.isDefaultItem()))) {
                    if (set1) {
                        foregroundColor = mColor1;
                        backgroundColor = mColor2;
                        set1 = false;
                    } else {
                        foregroundColor = mColor2;
                        backgroundColor = mColor1;
                        set1 = true;
                    }
                } else {

                    Log.d(TAG, "loadGridView(), start of row; mColor1: " + mColor1 + "; position: " + position);

                    if (rowNumber % 2 == 0) {
                        foregroundColor = mColor2;
                        backgroundColor = mColor1;
                        set1 = true;
                    } else {
                        foregroundColor = mColor1;
                        backgroundColor = mColor2;
                        set1 = false;
                    }
                    oldRow = rowNumber;
                }
                // Despite the names, foregroundColor fills the cell and backgroundColor colours
                // the text and tints default icons.
                rl.setBackgroundColor(foregroundColor);
                appLabel.setTextColor(backgroundColor);

                if (l.isDefaultItem()) {
                    // Default icons get a flat tint in the text colour; non-default icons change
                    // only when the icon mask is on.
                    icon.setColorFilter(backgroundColor);
                } else {
                    if (mIconMask) {
                        Log.i(TAG, "getView(), applying filter to icon; mColor1: " + mColor1);
                        // Turns the text colour and the fill colour into six-digit hex strings
                        // with alpha dropped; they are parsed back into 0–255 channels below.
                        String hexColor = String.format("#%06X", (0xFFFFFF & backgroundColor));
                        String hexColor2 = String.format("#%06X", (0xFFFFFF & foregroundColor));
                        hexColor = hexColor.replace("#", "");
                        hexColor2 = hexColor2.replace("#", "");
                        float bright = -145f;
                        Log.i(TAG, "getView(); initial icon hexColor: " + hexColor + "; alternate: " + hexColor2);

                        // Picks the tint colour and a brightness offset by theme. On a dark text
                        // colour, themes 1, 3 and 5 tint with the fill colour instead, theme 4
                        // uses -100 and the rest use 2. On a light text colour, theme 4 first
                        // masks the colour with a fixed bit pattern, and the offset is -90 when
                        // Util.howColorDark exceeds 6, otherwise -125.
                        if (Util.isColorDark(backgroundColor)) {
                            Log.d(TAG, "getView(); icon; foreground color is dark; do we need to change a thing; theme: " + mThemeSetting);

                            if ((mThemeSetting == 1) || (mThemeSetting == 3) || (mThemeSetting == 5)) {

                                Log.d(TAG, "getView(); icon; mThemeSetting: " + mThemeSetting);

                                hexColor = hexColor2;
                            } else {
                                if (mThemeSetting == 4) {
                                    bright = -100f;
                                } else {
                                    bright = 2f;
                                }
                            }
                        } else {
                            Log.d(TAG, "getView(); icon; foreground color is light; foregroundColor: " + backgroundColor);

                            if (mThemeSetting == 4) {
                                int newColor = (backgroundColor & 0x227788);
                                hexColor = String.format("%06X", (0xFFFFFF & newColor));
                            }
                            int darkness = Util.howColorDark(backgroundColor);
                            if (darkness > 6) {
                                bright = -90f;
                            } else {
                                bright = -125f;
                            }
                            Log.i(TAG, "getView(); icon brightness: " + bright);
                        }
                        float r = Integer.parseInt(hexColor.substring(0, 2), 16);
                        float g = Integer.parseInt(hexColor.substring(2, 4), 16);
                        float b = Integer.parseInt(hexColor.substring(4, 6), 16);

                        // A tint with every channel below 10 is replaced. Theme 6 switches to the
                        // fill colour with offset -60; the others use grey 30/30/30, and theme 0
                        // also lifts the offset to -30.
                        if ((r < 10) && (b < 10) && (g < 10)) {
                            Log.i(TAG, "getView(); icon color is black");

                            if (mThemeSetting == 6) {
                                bright = -60f;
                                r = Integer.parseInt(hexColor2.substring(0, 2), 16);
                                g = Integer.parseInt(hexColor2.substring(2, 4), 16);
                                b = Integer.parseInt(hexColor2.substring(4, 6), 16);
                                hexColor = hexColor2;
                            } else {
                                r = 30;
                                g = 30;
                                b = 30;
                                if (mThemeSetting == 0) {
                                    bright = -30;
                                }
                            }
                        }
                        // keep every channel at 20 or above
                        if (r < 20) {
                            r = 20;
                        }
                        if (g < 20) {
                            g = 20;
                        }
                        if (b < 20) {
                            b = 20;
                        }
                        // Each channel becomes a weight of one third of its share of 255. For
                        // example 255 gives 0.333, and the floor of 20 gives about 0.026.
                        float rm = (r / 255) / 3;
                        float gm = (g / 255) / 3;
                        float bm = (b / 255) / 3;
                        Log.i(TAG, "getView(); icon hexColor: " + hexColor + "; red: " + r + " (" + rm + "); green: " + g + "; blue: " + b + "; brightness: " + bright);
                        float[] array;
                        // Starts from the greyscale matrix, where setSaturation(0) puts the
                        // luminance weights 0.213, 0.715 and 0.072 in each colour row. It adds the
                        // channel weight to all three inputs of that output row and the brightness
                        // to its offset column, and leaves alpha untouched. Example: a mid-grey
                        // 128 pixel with red weight 0.333 and offset -145 gets red 128 + 0.333 ×
                        // 384 - 145 ≈ 111.
                        ColorMatrix cm = new ColorMatrix();
                        cm.setSaturation(0); // Remove colour
                        array = cm.getArray();
                        float th = 1f;
                        cm.set(new float[]{           // Change colour channels
                                array[0] * th + rm, array[1] * th + rm, array[2] * th + rm, array[3] * th, array[4] * th + bright,
                                array[5] * th + gm, array[6] * th + gm, array[7] * th + gm, array[8] * th, array[9] * th + bright,
                                array[10] * th + bm, array[11] * th + bm, array[12] * th + bm, array[13] * th, array[14] * th + bright,
                                array[15], array[16], array[17], array[18], array[19]
                        });

                        icon.setColorFilter(new ColorMatrixColorFilter(cm));
                    }
                }//not default
                Log.d(TAG, "loadGridView(); l: " + l.toString());
                // The listener carries the item as lovelyItem. Branch order: an item with an
                // intent package launches that package; weather with a URL opens WeatherActivity;
                // an internet link opens its URL; otherwise an intent is assembled from the stored
                // action, data, category, flags and type.
                convertView.setOnClickListener(new OnClickListenerWithVars(l) {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "onClick(), thing: " + appLabel.getText());
                        Log.d(TAG, "onClick(), everything: " + lovelyItem.toString());

                        playSound();

                        Intent itemIntent;
                        if (((lovelyItem.getExternalAppString() != null)) && (1 == 0)) {
                            Log.d(TAG, "onClick, adding external app string: " + lovelyItem.getExternalAppString());
                            itemIntent = getPackageManager()
                                    .getLaunchIntentForPackage(lovelyItem.getExternalAppString());
                            if (itemIntent == null) {
                                Log.e(TAG, "onClick(), newIntent is null - that don't seem right; app string: " + lovelyItem.getExternalAppString());
                                offerToInstallApp(lovelyItem.getExternalAppString());

                                return;
                            }

                        } else if (lovelyItem.getIntentPackage() != null) {
                            Log.i(TAG, "onClick(), getting intent package");
                            itemIntent = getPackageManager()
                                    .getLaunchIntentForPackage(lovelyItem.getIntentPackage());

                            // A missing package gives a null launch intent. The user is told, and
                            // offered the store page for the external string if there is one, else
                            // for the package itself.
                            if (itemIntent == null) {
                                Log.d(TAG, "onClick, #2, resolve is null for " + lovelyItem.getExternalAppString());
                                Log.d(TAG, "onClick() lovelyItem: " + lovelyItem.toString());
                                Toast.makeText(mContext, "Sorry! That app was not found on your device!", Toast.LENGTH_LONG).show();

                                if (lovelyItem.getExternalAppString() == null) {
                                    Log.i(TAG, "onClick #2, couldn't find external string");
                                    offerToInstallApp(lovelyItem.getIntentPackage());
                                } else {
                                    offerToInstallApp(lovelyItem.getExternalAppString());
                                }
                                return;
                            }
                        } else {

                            itemIntent = new Intent();

                            if (lovelyItem.getLabel().equalsIgnoreCase(APP_WEATHER) && (lovelyItem.getMisc() != null)) {
                                Log.i(TAG, "onClick(), going to start weather activity; url: " + lovelyItem.getMisc());
                                Intent intent = new Intent(getContext(), WeatherActivity.class);
                                intent.putExtra("url", lovelyItem.getMisc());
                                startActivity(intent);
                                return;
                            } else if (lovelyItem.isInternetLink()) {
                                String url = lovelyItem.getMisc();
                                Log.i(TAG, "onClick(), going to URL: " + url);
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(i);
                                return;
                            } else {
                                // Fields are added only when set; flags use -1 as the unset
                                // marker.
                                itemIntent.setAction(lovelyItem.getIntentAction());
                                if (lovelyItem.getUri() != null) {
                                    Log.d(TAG, "onClick, adding url to intent: " + lovelyItem.getUri());
                                    itemIntent.setData(Uri.parse(lovelyItem.getUri()));
                                }
                                if (lovelyItem.getIntentCategory() != null) {
                                    Log.d(TAG, "onClick, adding intent category; " + lovelyItem.getIntentCategory());
                                    itemIntent.addCategory(lovelyItem.getIntentCategory());
                                }
                                if (lovelyItem.getIntentFlags() != -1) {
                                    Log.d(TAG, "onClick, adding intent flags; " + lovelyItem.getIntentFlags());
                                    itemIntent.setFlags(lovelyItem.getIntentFlags());
                                }
                                if (lovelyItem.getIntentType() != null) {
                                    Log.d(TAG, "onClick, adding intent type");
                                    itemIntent.setType(lovelyItem.getIntentType());
                                }
                            }
                        }

                        // An item with an action must resolve to some activity first. If none can
                        // handle it, the store is offered for the external app string.
                        if (lovelyItem.getIntentAction() != null) {
                            Log.i(TAG, "onClick(), starting intent for " + lovelyItem.getLabel());

                            if (itemIntent.resolveActivity(getPackageManager()) == null) {
                                Log.d(TAG, "onClick, resolve is null for " + lovelyItem.getExternalAppString());
                                Toast.makeText(mContext, "Sorry! That app was not found on your device!", Toast.LENGTH_LONG).show();

                                offerToInstallApp(lovelyItem.getExternalAppString());
                                return;

                            } else {
                                Log.d(TAG, "onClick, resolve ain't null");
                            }
                            // Contacts and pictures start for a result, so the pick can be opened
                            // afterwards in onActivityResult. Every other launch counts toward the
                            // stop counter checked in onStop.
                            if (appLabel.getText().equals(APP_CONTACTS)) {
                                Log.i(TAG, "onClick(), starting contacts");
                                startActivityForResult(itemIntent, SELECT_CONTACT);
                            } else if (appLabel.getText().equals(APP_GALLERY)) {
                                Log.i(TAG, "onClick(), starting pictures/gallery");
                                startActivityForResult(itemIntent, SELECT_PICTURE);
                            } else {
                                Log.i(TAG, "onClick(), starting something else");
                                try {
                                    updateStopCount();
                                    startActivity(itemIntent);
                                } catch (Exception e) {
                                    // A start that throws falls back to the launch intent of the
                                    // external app string.
                                    Log.e(TAG, "onClick() that thing didn't work, Plan B");
                                    if (lovelyItem.getExternalAppString() != null) {
                                        Intent appIntent = getPackageManager()
                                                .getLaunchIntentForPackage(lovelyItem.getExternalAppString());
                                        startActivity(appIntent);
                                    }
                                }
                            }
                        } else if (appLabel.getText().equals("all items")) {
                            // The all-items tile has no action and is recognised by its label.
                            showApps();
                        } else {
                            Log.d(TAG, "onClick(), that intent doesn't exist on this device; will check some other things");
                            // For items without an action, an external package is launched when
                            // installed, or offered for install when not. Otherwise a stored URI,
                            // such as an app shortcut's intent URI from onActivityResult, is
                            // parsed back into an Intent and started.
                            if (l.getExternalAppString() != null) {
                                String app = l.getExternalAppString();
                                Log.i(TAG, "onClick(), external app: " + app);

                                if (!Util.isAppInstalled(getContext(), l.getExternalAppString())) {
                                    Log.i(TAG, "onClick(), this app is not installed: " + app);
                                    offerToInstallApp(app);
                                } else {
                                    Intent appIntent = getPackageManager()
                                            .getLaunchIntentForPackage(lovelyItem.getExternalAppString());
                                    startActivity(appIntent);
                                }
                            } else {
                                String appUri = l.getUri();
                                if (appUri != null) {
                                    Log.i(TAG, "onClick(); we have a uri: " + appUri);
                                    try {
                                        startActivity(Intent.getIntent(appUri));
                                    } catch (URISyntaxException e) {
                                        Log.e(TAG, "onClick(); issue with passed-in uri syntax");
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        Log.e(TAG, "onClick(); issue with passed-in intent");
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });

                Log.d(TAG, "loadGridView; going to add longclick listener");
                // The locked preference is read when each cell is bound, so a change takes effect
                // after the next grid rebuild.
                if (!mPrefs.getBoolean("locked", false)) {
                    // Positions 0 and 1 (clock and all items) can't be replaced. From position 2
                    // on, a long press plays the long-click sound when sounds are on and opens the
                    // selector for that slot.
                    convertView.setOnLongClickListener(new OnLongClickListenerWithVars(l) {
                        @Override
                        public boolean onLongClick(View v) {
                            // get the cell number and pass that in

                            if (lovelyItem.getGridPos() > 1) {
                                if (mPlaySounds > 0) {
                                    mLongClickSound.start();
                                }

                                Log.i(TAG, "OnLongClick(), cell number: " + l.getLabel());
                                selectAppToReplace(l);
                            } else {
                                Toast.makeText(mContext, "Sorry! Can't change the top few items!", Toast.LENGTH_LONG).show();
                            }

                            return true; // acknowledge
                        }
                    });
                }
                return convertView;
            }
        };

        mItemGrid.setAdapter(adapter);
        Log.i(TAG, "loadGridView(), complete");
    }

    /**
     * Always returns 0, which the getView catch passes to setImageResource.
     */
    private int fixIcon(String label) {
        Log.i(TAG, "fixIcon(), starting; label: " + label);
        return 0;
    }

    /**
     * Asks before leaving for the store. Yes opens a market-scheme URI for the package and, if no
     * app handles it, the store's web page.
     */
    private void offerToInstallApp(final String app) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        try {
                            MainScreenActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
                        } catch (ActivityNotFoundException anfe) {
                            MainScreenActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app)));
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("The required app is not on your device. Go to Play Store for installation?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Serialises the list as JSON with Jackson into config.txt in internal storage, replacing the
     * previous file. Each save also bumps launch_count in the apprater preferences. Every 200th
     * save (200, 400 and so on) also writes config_100.txt and stamps backup_time. Any failure is
     * logged and the save is dropped.
     */
    public void saveThemAll(ArrayList<LauncherItem> toSave) {
        Log.i(TAG, "saveThemAll(), going to store " + toSave.size() + " items to local storage");
        ObjectMapper mapper = new ObjectMapper();
        try {
            mapper.writeValue(new File(getFilesDir(), "config.txt"), toSave);
            SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
            SharedPreferences.Editor pedit = prefs.edit();
            long launch_count = prefs.getLong("launch_count", 0);
            launch_count++;

            pedit.putLong("launch_count", launch_count);
            Log.i(TAG, "saveThemAll; launch_count " + launch_count);

            if ((launch_count % 200) == 0) {
                Log.i(TAG, "saveThemAll; writing a backup " + launch_count);
                mapper.writeValue(new File(getFilesDir(), "config_100.txt"), toSave);
                long backup_time = prefs.getLong("backup_time", 0);
                long since_last_backup = System.currentTimeMillis() - backup_time;
                Log.i(TAG, "saveThemAll(); time since last backup: " + since_last_backup);
                pedit.putLong("backup_time", System.currentTimeMillis());
            }
            pedit.commit();
        } catch (Exception e) {
            Log.e(TAG, "saveThemAll(), error saving");
            e.printStackTrace();
        }
    }

    /**
     * Reads config.txt back into LauncherItems, ignoring JSON properties the class doesn't
     * declare. A missing file or a read or parse error leaves the empty list, since Jackson's
     * exceptions extend IOException.
     */
    public ArrayList<LauncherItem> loadThemAll() {
        ArrayList<LauncherItem> someArray = new ArrayList<LauncherItem>();
        final TypeReference<ArrayList<LauncherItem>> KIND_OF_LIST = new TypeReference<ArrayList<LauncherItem>>() {
        };
        try {

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            someArray = mapper.readValue(new File(getFilesDir(), "config.txt"), KIND_OF_LIST);
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }
        return someArray;
    }

    /**
     * Handles four request codes: opening the picked contact or picture, installing a tile chosen
     * in the selector, and offering a restart after settings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i(TAG, "onActivityResult(), starting");
        switch (requestCode) {
            case SELECT_CONTACT:
                if (resultCode == RESULT_OK) {

                    Uri contactData = intent.getData();
                    // Queries the picked contact URI for its display name and id, falling back to
                    // column 0 when a column is missing. The id then builds a contact URI that is
                    // opened with ACTION_VIEW.
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        int col = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        if (col < 0) {
                            col = 0;
                        }
                        String name = c.getString(col);
                        int col2 = c.getColumnIndex(ContactsContract.Contacts._ID);
                        if (col2 < 0) {
                            col2 = 0;
                        }

                        long id = Long.parseLong(c.getString(col2));
                        Log.i(TAG, "onActivityResult(), name: " + name);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
                        i.setData(uri);
                        startActivity(i);
                    }
                    c.close();

                }
                break;

            case SELECT_PICTURE:
                if (resultCode == RESULT_OK) {
                    Uri imageuri = intent.getData();
                    Log.i(TAG, "onActivityResult(), have probably received a picture from the Activity");
                    Intent toGallery = new Intent();
                    toGallery.setAction(Intent.ACTION_VIEW);
                    // Reopens the picked image in a viewer with a generic image MIME type.
                    toGallery.setDataAndType(imageuri, "image/*");
                    startActivity(toGallery);
                }
                break;
            case SELECT_APP:
                Log.i(TAG, "onActivityResult(), selected app");
                if (resultCode == RESULT_OK) {
                    final String returnType;
                    try {
                        // TYPE selects how the returned tile is built: ITEM carries a serialised
                        // LauncherItem, URL a web link and APP_SHORTCUT a shortcut intent.
                        returnType = intent.getStringExtra("TYPE");
                        Log.d(TAG, "onActivityResult(), type: " + returnType);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "Sorry! Something went wrong.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (returnType.equals("ITEM")) {
                        LauncherItem li = (LauncherItem) intent.getSerializableExtra("NEW_TILE");
                        Log.i(TAG, "onActivityResult(), got item: " + li.getLabel() + "for position " + li.getGridPos());
                        insertItem(li);
                    } else if (returnType.equals("URL")) {
                        String url = intent.getStringExtra("NEW_URL");

                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;

                        String name = intent.getStringExtra("TITLE");
                        Log.d(TAG, "onActivityResult(), url: " + url + "; title: " + name);
                        // POS is required; -1 means the selector sent no position, and the link is
                        // dropped with a toast.
                        int p = intent.getIntExtra("POS", -1);
                        if (p == -1) {
                            Log.e(TAG, "onActivityResult(), invalid grid pos returned");
                            Toast.makeText(mContext, "Sorry! Something went wrong with your internet link!", Toast.LENGTH_LONG).show();
                            return;
                        }
                        //make into an item
                        LauncherItem ii = new LauncherItem(name);
                        ii.setGridPos(p);
                        ii.setIconResourceId(R.drawable.ic_language_white_36dp);
                        ii.setIconResourceString(mResources.getResourceEntryName(R.drawable.ic_language_white_36dp));
                        ii.setMisc(url);
                        ii.setInternetLink(true);
                        // Marked as a default item, so getView resolves the globe icon by name and
                        // tints it like the built-ins; isInternetLink routes its click to
                        // ACTION_VIEW.
                        ii.setDefaultItem(true);
                        insertItem(ii);
                    } else if (returnType.equals("APP_SHORTCUT")) {

                        Log.d(TAG, "onActivityResult(); we have an app shortcut here");
                        try {
                            Intent i = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                            Log.i(TAG, Util.showAllExtras(intent));
                            String shortcutname = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

                            LauncherItem ii = new LauncherItem(shortcutname);
                            // The shortcut's intent is kept as its URI string; the click handler's
                            // last branch turns it back into an Intent.
                            ii.setUri(i.toURI().toString());
                            Intent.ShortcutIconResource oldIconRes = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);

                            if (oldIconRes != null) {
                                Log.i(TAG, "OnActivityResult(); icon_resource name: " + oldIconRes.resourceName);
                                // Icon resource names take the form package:type/name, so the part
                                // before ':' is the package. The PACKAGE extra below replaces it
                                // when a position is present.
                                ii.setIntentPackage(oldIconRes.resourceName.split(":")[0]);
                            } else {
                                Log.i(TAG, "OnActivityResult(); resource is null");
                            }

                            int p3 = intent.getIntExtra("POS", -1);
                            if (p3 == -1) {
                                Log.e(TAG, "onActivityResult(), invalid grid pos returned for app shortcut");
                                Toast.makeText(mContext, "Sorry! Something went wrong with your app shortcut!", Toast.LENGTH_LONG).show();

                                return;
                            } else {
                                String pack = intent.getStringExtra("PACKAGE");
                                ii.setGridPos(p3);
                                // Kept in mGridPos for the rename dialog, whose handler runs after
                                // this method returns.
                                mGridPos = p3;
                                ii.setIntentPackage(pack);
                            }
                            // The item is inserted right after the dialog is shown. Pressing OK
                            // with text later renames whatever item sits at mGridPos, which by
                            // then is this shortcut, and rebuilds the grid. Cancel or empty text
                            // keep the shortcut's own name.
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("Title");

                            View viewInflated = LayoutInflater.from(mContext).inflate(R.layout.app_shortcut_dialog, (ViewGroup) findViewById(android.R.id.content), false);
                            final EditText input = (EditText) viewInflated.findViewById(R.id.input);

                            input.setHint(shortcutname);
                            builder.setView(viewInflated);

                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    String val = input.getText().toString();

                                    try {
                                        if (val.length() > 0) {
                                            LauncherItem l = mItems.get(mGridPos);
                                            l.setLabel(val);
                                            insertItem(l);
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "onActivityResult(); error trying to set the label");
                                        e.printStackTrace();
                                        Toast.makeText(mContext, "Sorry! Could not set the text.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            Log.i(TAG, "onActivityResult(); showing builder");
                            builder.show();

                            Log.i(TAG, "onActivityResult(); inserting item");
                            insertItem(ii);
                        } catch (Exception e) {
                            Log.e(TAG, "onActivityResult(), error trying to add this item to grid.");
                            e.printStackTrace();
                        }
                    } else {
                        Log.e(TAG, "onActivityResult(), error with returnType; don't know what a " + returnType + " is.");
                    }
                }
                break;
            case SETTINGS:
                Log.i(TAG, "onActivityResult(), settings");
                // Asks only when settings set the restart flag, and clears the flag first, so the
                // prompt appears once per change.
                if (queryAskRestartPref()) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    restart(getApplicationContext());
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    break;
                            }
                        }
                    };
                    resetAskRestartPref();

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("You may need to restart the launcher to use new settings. Restart now?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }
                break;
            default:
                Log.e(TAG, "onActivityResult(); something bad happened here, we have a reqCode of " + requestCode);
                break;
        }//switch
    }

    /**
     * Starts a new task for the app's launch component, then ends the process with exit(0), so the
     * next start rebuilds every static field.
     */
    public static void restart(Context context) {
        context.startActivity(Intent.makeRestartActivityTask(context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName()).getComponent()));
        Runtime.getRuntime().exit(0);
    }

    /**
     * Replaces the item at its grid position and rebuilds the adapter; a position outside the list
     * throws IndexOutOfBoundsException to the caller.
     */
    public void insertItem(LauncherItem li) {
        Log.i(TAG, "insertItem(), starting");
        mItems.remove(li.getGridPos());
        mItems.add(li.getGridPos(), li);
        loadGridView();
    }

    /**
     * Both references are nulled after cancelling because a cancelled Timer or TimerTask can't be
     * scheduled again; startTimeUpdater then creates new ones.
     */
    private void cancelTimer() {
        try {
            if (mUpdateTimerTask != null) {
                mUpdateTimerTask.cancel();
                mUpdateTimerTask = null;
            }
            if (mUpdateTimer != null) {
                mUpdateTimer.cancel();
                mUpdateTimer = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "cancelTimer(), error here somewhere");
            e.printStackTrace();
        }
    }

    /**
     * Creates the timer and task when missing, and schedules the task at once and then every 110
     * 000 ms. The task runs on the timer thread, so it posts the label update to the UI thread,
     * where it finds grid child 0, the clock cell. Scheduling a task that is already scheduled
     * throws IllegalStateException, which the last catch logs.
     */
    private void startTimeUpdater() {
        if (mUpdateTimer == null) {
            mUpdateTimer = new Timer();
        }
        if (mUpdateTimerTask == null) {

            mUpdateTimerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        Log.i(TAG, "startTimeUpdater(), forcing time update");
                        // Skips the update until getView has bound the clock.
                        if (mTimeView != null) {
                            runOnUiThread(new Runnable() {
                                int pos = 0;

                                @Override
                                public void run() {
                                    try {
                                        //index starts at 0
                                        RelativeLayout rl = (RelativeLayout) mItemGrid.getChildAt(pos);
                                        TextView appLabel = (TextView) rl.findViewById(R.id.item_app_label);
                                        showTime(appLabel);
                                    } catch (Exception e) {
                                        Log.e(TAG, "startTimeUpdater(), runOnUiThread(), crash, something to do with item_app_label, maybe");
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "run(), problem trying to update time");
                        e.printStackTrace();
                    }
                }
            };
        }
        try {
            mUpdateTimer.scheduleAtFixedRate(mUpdateTimerTask, 0, 110000);
        } catch (Exception e) {
            Log.e(TAG, "startTimeUpdater(), error starting scheduler");
            e.printStackTrace();
        }
    }

    /**
     * Raises the progress layout, then opens the full app list 200 ms later on the main handler,
     * giving the UI thread time to draw the raised layout. hideProgressBar in onResume lowers it
     * again.
     */
    public void showApps() {
        Log.w(TAG, "showApps(), starting");

        showProgressBar();

        final Intent i = new Intent(this, AppsListActivity.class);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                startActivity(i);
            }
        }, 200);
    }

    /**
     * Sends the tile's label and position to the selector; the result comes back under SELECT_APP.
     */
    public void selectAppToReplace(LauncherItem l) {
        Log.i(TAG, "selectAppToReplace(), going to replace " + l.getLabel() + " with something; pos: " + l.getGridPos());

        showProgressBar();

        Intent i = new Intent(this, AppsListSelectorActivity.class);
        i.putExtra("TILE_NAME", l.getLabel());
        i.putExtra("TILE_POS", l.getGridPos());

        startActivityForResult(i, SELECT_APP);
    }

    /**
     * True when the HOME resolution points at this package. With no default home chosen, the
     * system resolves to its chooser activity, whose package differs, so this returns false.
     */
    boolean isMyLauncherDefault() {

        Intent selector = new Intent(Intent.ACTION_MAIN);
        selector.addCategory(Intent.CATEGORY_HOME);

        PackageManager pm = getPackageManager();
        ResolveInfo resolveInfo = pm.resolveActivity(selector, 0);

        if ((resolveInfo.activityInfo != null)
                && (getPackageName().equals(resolveInfo.activityInfo.packageName))) {
            Log.i(TAG, "isMyLauncherDefault(), launcher IS default");
            return true;
        } else {
            Log.i(TAG, "isMyLauncherDefault(), launcher is NOT default");

            return false;
        }
    }

    /**
     * Returns the package that currently handles HOME; onCreate compares it with a fixed package
     * name.
     */
    private String findLauncherPackageName() {
        Intent selector = new Intent(Intent.ACTION_MAIN);
        selector.addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = getPackageManager();
        ResolveInfo resolveInfo = pm.resolveActivity(selector, 0);
        String currentHomePackage = resolveInfo.activityInfo.packageName;
        Log.d(TAG, String.format("findLauncherPackageName()%s", resolveInfo.activityInfo.packageName));
        return currentHomePackage;
    }

    /**
     * Nothing is shown or hidden: the progress layout is just raised above the grid, and
     * hideProgressBar raises the grid back.
     */
    private void showProgressBar() {
        Log.i(TAG, "showProgressBar(), starting");
        LinearLayout pl = (LinearLayout) findViewById(R.id.progressLayout);
        pl.bringToFront();
    }

    private void hideProgressBar() {
        mItemGrid.bringToFront();
    }

    /**
     * Reads a boolean from the default preferences for the query methods below.
     */
    boolean queryPref(String param, boolean def) {
        return mPrefs.getBoolean(param, def);
    }

    /**
     * commit writes synchronously, so the flag is cleared before any later read.
     */
    void resetAskRestartPref() {
        Log.i(TAG, "resetAskRestartPref(), starting");
        mPrefs.edit().putBoolean("restart", false).commit();
    }

    boolean queryAskRestartPref() {
        Log.i(TAG, "queryAskRestartPref(), starting");

        return queryPref("restart", false);
    }

    boolean queryRunTutorial() {
        return queryPref(PREF_TUTORIAL, true);
    }

    void tutorialShown() {
        Log.i(TAG, "tutorialShown(), starting");

        mPrefs.edit().putBoolean(PREF_TUTORIAL, false).commit();
    }

    void turnOffSms() {
        Log.i(TAG, "turnOffSms(), starting");

        mPrefs.edit().putBoolean("allowSms", false).commit();
    }

    void turnOffCalls() {
        Log.i(TAG, "turnOffCalls(), starting");

        mPrefs.edit().putBoolean("allowCalls", false).commit();
    }

    boolean queryCanSms() {
        Log.i(TAG, "queryCanSms(), starting");

        return queryPref("allowSms", true);
    }

    boolean queryCanGetCalls() {
        Log.i(TAG, "queryCanGetCalls(), starting");

        return mPrefs.getBoolean("allowCalls", true);
    }

    /**
     * Counts its own calls in the retries preference: the first three calls return true, and every
     * call from the fourth on returns false.
     */
    boolean retriesLeft() {
        Log.i(TAG, "retriesLeft(), starting");

        int retries = mPrefs.getInt("retries", 0);
        retries++;
        mPrefs.edit().putInt("retries", retries).commit();

        if (retries < 4) {
            Log.i(TAG, "retriesLeft(); retries so far: " + retries);

            return true;
        } else {
            return false;
        }
    }

    /**
     * True once ten or more stops have been counted, resetting the counter to 0 so the next cycle
     * starts over.
     */
    boolean timeToFullyStop() {
        Log.i(TAG, "timeToFullyStop(), starting");

        int stops = getStops();
        if (stops >= 10) {
            mPrefs.edit().putInt("stops", 0).commit();
            return true;
        } else {
            Log.i(TAG, "timeToFullyStop(); stops so far: " + stops);
            return false;
        }
    }

    /**
     * Called before each plain tile launch; timeToFullyStop reads the same stops key.
     */
    private void updateStopCount() {
        int stops = getStops() + 1;
        mPrefs.edit().putInt("stops", stops).commit();
        Log.i(TAG, "updateStopCount(), count now at " + stops);
    }

    private int getStops() {
        return mPrefs.getInt("stops", 0);
    }

    /**
     * Reads the same default preferences file as mPrefs; on by default.
     */
    boolean queryForceTimeUpdates() {
        Log.i(TAG, "queryForceTimeUpdates(), starting");

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        return pref.getBoolean("forceTimeUpdates", true);
    }

    /**
     * Fallback icons keyed by tile label, searched by getView when a resolved resource draws
     * nothing. Clock and light have no entry, and phone and sms map to different drawables than
     * their setIncludedApp tiles.
     */
    private void setupDefaultItems() {
        Log.i(TAG, "setupDefaultItems(), starting");

        mDefaultItems.add(new DefaultItem(R.drawable.list, "all items"));
        mDefaultItems.add(new DefaultItem(R.drawable.telephone, APP_DIALER));
        mDefaultItems.add(new DefaultItem(R.drawable.contacts, APP_CONTACTS));
        mDefaultItems.add(new DefaultItem(R.drawable.messages, APP_SMS));
        mDefaultItems.add(new DefaultItem(R.drawable.weather, APP_WEATHER));
        mDefaultItems.add(new DefaultItem(R.drawable.calculator, APP_CALC));
        mDefaultItems.add(new DefaultItem(R.drawable.maps, APP_MAPS));
        mDefaultItems.add(new DefaultItem(R.drawable.camera, APP_CAMERA));
        mDefaultItems.add(new DefaultItem(R.drawable.gallery, APP_GALLERY));
        mDefaultItems.add(new DefaultItem(R.drawable.news, APP_NEWS));

    }
}//class
