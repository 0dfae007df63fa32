/*
 * Lets the user pick what a home-screen tile should hold, and returns that choice to whichever
 * activity started this one. onCreate reads the tile name and position from the extras. It then
 * calls loadApps, which builds the list of launchable apps, built-in entries, two "add" entries
 * and a trailing blank entry. loadGridView draws that list, and addClickListener turns a tap into
 * one of three results: a chosen item with TYPE "ITEM", a bookmark from two dialogs with TYPE
 * "URL", or a shortcut from ShortcutSelectorActivity with TYPE "APP_SHORTCUT". The shared field
 * mGridPos is copied into every result so the caller knows which tile to replace. A result is only
 * ever set as RESULT_OK, and any cancel path finishes or stays open without setting one.
 */
package com.alvavo.asimplelauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AppsListSelectorActivity extends Activity {

	public static final String TAG = "AppsListSelectorAct";

	private Context mContext;

	private List<LauncherItem> apps;
	private PackageManager manager;
	private GridView list;

	/**
	 * Tile position being replaced; it stays -1 when the activity is started without extras, and
	 * that -1 is what gets passed back in the result.
	 */
	private int mGridPos = -1;

	public final static String APP_CALC = "calculator";
	public final static String APP_CONTACTS = "contacts";
	public final static String APP_DIALER = "phone";
	public final static String APP_SMS = "sms";
	public final static String APP_MAPS = "maps";
	public final static String APP_CAMERA = "camera";
	public final static String APP_GALLERY = "pictures";
	public final static String APP_LIGHT = "light";
	public final static String APP_NEWS = "news";
	public final static String APP_WEATHER = "simple weather";

	public static final int SELECT_SHORTCUT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate(), starting");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apps_list);

		apps = new ArrayList<>();
		mContext = AppsListSelectorActivity.this;

		Bundle extras = getIntent().getExtras();
		String tileName;
		// With no extras the prompt shows "UNKNOWN" and mGridPos keeps its -1 default; with extras
		// but no "TILE_POS" key, Bundle.getInt yields 0.
		if (extras == null) {
			tileName = "UNKNOWN";
		} else {
			tileName = extras.getString("TILE_NAME");
			mGridPos = extras.getInt("TILE_POS");
		}

		TextView insLabel = (TextView) findViewById(R.id.instructions_top);
		insLabel.setText("Touch an app you would like to replace " + tileName + " with or click here to cancel");
		insLabel.setTextSize(25);
		insLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick(), cancelling");
				// Finishing without setResult leaves the caller with the default RESULT_CANCELED.
				finish();
			}
		});

		// Order matters: the adapter built in loadGridView wraps the apps list filled here, and
		// addClickListener needs the GridView that loadGridView assigns to list.
		loadApps();
		loadGridView();
		addClickListener();
	}

	private void loadApps() {
		Log.i(TAG, "loapApps(), starting");

		// Load a list of all installed apps so user may select one to use in app tile

		manager = getPackageManager();

		// Our own package name, used to recognise this launcher in the list
		String thisPackage = getPackageName();
		Log.i(TAG, "thisPackage: " + thisPackage);

		Intent i = new Intent(Intent.ACTION_MAIN, null);
		i.addCategory(Intent.CATEGORY_LAUNCHER);

		// One ResolveInfo per launchable activity, so a package with two launcher activities
		// yields two items that share the same package and launch action.
		List<ResolveInfo> availableActivities = manager.queryIntentActivities(i, 0);

		for (ResolveInfo ri : availableActivities) {
			LauncherItem app = new LauncherItem();

			app.setLabel(ri.loadLabel(manager).toString());

			app.setIntentPackage(ri.activityInfo.packageName);
			// Only the package and the action of its launch intent are kept, not the activity
			// class, so the tile later starts whatever the package's launch intent points at.
			app.setIntentAction(manager.getLaunchIntentForPackage(app.getIntentPackage()).getAction());

			// This launcher stays in the list, but is shown as its settings entry
			if (app.getIntentPackage().equals(thisPackage)) {
				Log.d(TAG, "match found");
				app.setLabel("A Simple Launcher settings");
				app.setIsSimpleLauncher(true);
			}

			apps.add(app);
		}

		// The insertion indexes only order the built-ins ahead of the installed apps (contacts,
		// phone, sms, weather, maps, camera, pictures, light, news, calculator, with calculator
		// pushed from 0 to 9). The sort below reorders everything by label anyway.
		apps.add(0, setIncludedApp(APP_CALC));
		apps.add(0, setIncludedApp(APP_CONTACTS));
		apps.add(1, setIncludedApp(APP_DIALER));
		apps.add(2, setIncludedApp(APP_SMS));
		apps.add(3, setIncludedApp(APP_WEATHER));
		apps.add(4, setIncludedApp(APP_MAPS));
		apps.add(5, setIncludedApp(APP_CAMERA));
		apps.add(6, setIncludedApp(APP_GALLERY));
		apps.add(7, setIncludedApp(APP_LIGHT));
		apps.add(8, setIncludedApp(APP_NEWS));

		// Tapping this entry opens the URL and title dialogs instead of returning it directly; see
		// addClickListener.
		LauncherItem addItem = new LauncherItem();
		addItem.setLabel("Add internet bookmark");
		addItem.setIconResourceId(R.drawable.ic_language_white_36dp);
		addItem.setIconResourceString(getResources().getResourceEntryName(R.drawable.ic_language_white_36dp));
		addItem.setAddInternetShortcut(true);
		apps.add(addItem);

		// Tapping this entry opens ShortcutSelectorActivity, whose result comes back through
		// onActivityResult.
		addItem = new LauncherItem();
		addItem.setLabel("Add app shortcut");
		addItem.setIconResourceId(R.drawable.app_shortcut);
		addItem.setIconResourceString(getResources().getResourceEntryName(R.drawable.ic_language_white_36dp));
		addItem.setAddShortcut(true);
		addItem.setDefaultItem(true);
		apps.add(addItem);

		// Sort by label
		Collections.sort(apps, new Comparator<LauncherItem>() {
			@Override
			public int compare(LauncherItem lhs, LauncherItem rhs) {
				return lhs.getLabel().compareToIgnoreCase(rhs.getLabel());
			}
		});

		// Dummy "blank" item, added after sorting so it is always last in the list
		LauncherItem blankItem = new LauncherItem("blank");
		blankItem.setIconResourceId(R.drawable.question_mark);
		blankItem.setDefaultItem(true);
		blankItem.setIconResourceString(getResources().getResourceEntryName(R.drawable.question_mark));
		apps.add(blankItem);
	}

	/**
	 * Maps one of the APP_ names to a preset LauncherItem with an intent description, an icon
	 * resource id and that icon's entry name. Each known name marks the item as a default item, so
	 * the grid draws the tinted bundled icon. Any other string logs an error and returns null;
	 * loadApps only passes known names.
	 */
	private LauncherItem setIncludedApp(String app) {
		Resources r = getResources();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		if (app.equals(APP_CALC)) {
			LauncherItem calculatorLI = new LauncherItem(APP_CALC);

			calculatorLI.setIntentAction(Intent.ACTION_MAIN);
			calculatorLI.setIntentCategory(Intent.CATEGORY_APP_CALCULATOR);
			calculatorLI.setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			calculatorLI.setIconResourceId(R.drawable.calculator);
			// The external app string comes from string resources for most built-ins, while light
			// and news use a literal package-style string.
			calculatorLI.setExternalAppString(r.getString(R.string.app_calc));
			calculatorLI.setDefaultItem(true);
			calculatorLI.setIconResourceString(r.getResourceEntryName(R.drawable.calculator));

			return calculatorLI;
		} else if (app.equals(APP_CONTACTS)) {
			LauncherItem contactsLI = new LauncherItem(APP_CONTACTS);

			// Picking with the contacts type opens the contact picker
			contactsLI.setIntentAction(Intent.ACTION_PICK);
			contactsLI.setIntentType(ContactsContract.Contacts.CONTENT_TYPE);
			contactsLI.setIconResourceId(R.drawable.contacts);
			contactsLI.setExternalAppString(r.getString(R.string.app_contacts));
			contactsLI.setDefaultItem(true);
			contactsLI.setIconResourceString(r.getResourceEntryName(R.drawable.contacts));

			return contactsLI;
		} else if (app.equals(APP_DIALER)) {
			LauncherItem phoneLI = new LauncherItem(APP_DIALER);

			// dialer intent
			Intent dialerIntent = new Intent(Intent.ACTION_DIAL);
			phoneLI.setIntentAction(dialerIntent.getAction());
			phoneLI.setIconResourceId(R.drawable.ic_phone_white_48dp);
			phoneLI.setExternalAppString(r.getString(R.string.app_dialer));
			phoneLI.setDefaultItem(true);
			phoneLI.setIconResourceString(r.getResourceEntryName(R.drawable.ic_phone_white_48dp));

			return phoneLI;
		} else if (app.equals(APP_SMS)) {
			LauncherItem smsLI = new LauncherItem(APP_SMS);

			smsLI.setIntentAction(Intent.ACTION_MAIN);
			smsLI.setIntentCategory(Intent.CATEGORY_DEFAULT);
			smsLI.setIntentType("vnd.android-dir/mms-sms");
			smsLI.setIconResourceId(R.drawable.ic_message_white_48dp);
			smsLI.setExternalAppString(r.getString(R.string.app_sms));
			smsLI.setDefaultItem(true);
			smsLI.setIconResourceString(r.getResourceEntryName(R.drawable.ic_message_white_48dp));

			return smsLI;
		} else if (app.equals(APP_WEATHER)) {
			// Weather sets no intent action; it keeps a search URL in misc. The location comes
			// from the "weatherLocation" preference and falls back to the default locale's country
			// display name, e.g. "United States".
			String defaultLocation = Locale.getDefault().getDisplayCountry();
			Log.d("TAG", "Country: " + defaultLocation);
			String location = sharedPref.getString("weatherLocation", defaultLocation);

			LauncherItem weatherLI = new LauncherItem(APP_WEATHER);
			// The location is encoded into the URL, so a saved value such as "New York" keeps
			// its space.
			weatherLI.setMisc("https://www.duckduckgo.com/?q=\\accuweather+" + Uri.encode(location));
			weatherLI.setIconResourceId(R.drawable.weather);
			weatherLI.setIconResourceString(r.getResourceEntryName(R.drawable.weather));
			weatherLI.setDefaultItem(true);

			return weatherLI;
		} else if (app.equals(APP_MAPS)) {
			LauncherItem mapsLI = new LauncherItem(APP_MAPS);

			// The package is set on the item separately below, so it is stored alongside the
			// ACTION_VIEW action, not read from this intent.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setPackage("com.google.android.apps.maps");

			mapsLI.setIntentAction(i.getAction());
			mapsLI.setIntentPackage("com.google.android.apps.maps");
			mapsLI.setIconResourceId(R.drawable.maps);
			mapsLI.setExternalAppString(r.getString(R.string.app_maps));
			mapsLI.setIconResourceString(r.getResourceEntryName(R.drawable.maps));
			mapsLI.setDefaultItem(true);

			return mapsLI;
		} else if (app.equals(APP_CAMERA)) {
			LauncherItem cameraLI = new LauncherItem(APP_CAMERA);

			Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
			cameraLI.setIntentAction(cameraIntent.getAction());
			cameraLI.setIconResourceId(R.drawable.camera);
			cameraLI.setExternalAppString(r.getString(R.string.app_camera));
			cameraLI.setDefaultItem(true);
			cameraLI.setIconResourceString(r.getResourceEntryName(R.drawable.camera));

			return cameraLI;
		} else if (app.equals(APP_GALLERY)) {
			// Activate the gallery application via an image pick
			LauncherItem picturesLI = new LauncherItem(APP_GALLERY);

			// The pick action and the external images URI are stored as separate strings on the
			// item, the URI converted with toString.
			Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			picturesLI.setIntentAction(i.getAction());
			picturesLI.setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());

			picturesLI.setIconResourceId(R.drawable.gallery);
			picturesLI.setExternalAppString(r.getString(R.string.app_gallery));
			picturesLI.setIconResourceString(r.getResourceEntryName(R.drawable.gallery));
			picturesLI.setDefaultItem(true);

			return picturesLI;
		} else if (app.equals(APP_LIGHT)) {
			LauncherItem lightLI = new LauncherItem(APP_LIGHT);
			// Light carries only a package-style string and an explicitly null action, unlike the
			// intent-based built-ins above.
			lightLI.setExternalAppString("ru.wildev.flashlighter");
			lightLI.setIconResourceId(R.drawable.torch);
			lightLI.setIntentAction(null);
			lightLI.setDefaultItem(true);
			lightLI.setIconResourceString(r.getResourceEntryName(R.drawable.torch));

			return lightLI;
		} else if (app.equals(APP_NEWS)) {
			LauncherItem newsLI = new LauncherItem(APP_NEWS);
			newsLI.setExternalAppString("com.google.android.apps.genie.geniewidget");
			newsLI.setDefaultItem(true);
			newsLI.setIconResourceString(r.getResourceEntryName(R.drawable.news));
			newsLI.setIconResourceId(R.drawable.news);
			return newsLI;
		} else{
			Log.e(TAG, "setIncludedApps(), error here, couldn't find this app: " + app);
			return null;
		}
	}

	private void loadGridView() {
		Log.i(TAG, "loadGridView(), starting");

		list = (GridView) findViewById(R.id.apps_grid);

		// getView reads from the same apps list the adapter wraps, so position i in the adapter is
		// apps.get(i).
		ArrayAdapter<LauncherItem> adapter = new ArrayAdapter<LauncherItem>(this, R.layout.list_item, apps) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LauncherItem app = apps.get(position);

				// Recycled rows are reused as-is, so every view property set below must be reset
				// for each position.
				if (convertView == null) {
					Log.d(TAG, "getView(), convertView is null");
					convertView = getLayoutInflater().inflate(R.layout.list_item, null);
				}

				ImageView appIcon = (ImageView) convertView.findViewById(R.id.item_app_icon);

				TextView appLabel = (TextView) convertView.findViewById(R.id.item_app_label);
				String n = app.getLabel();
				appLabel.setText(n);

				// ItemColors is given only the label, so a row's text and background colors depend
				// on its label alone.
				ItemColors ic = new ItemColors(n);
				int foreground = ic.getForeground();
				appLabel.setTextColor(foreground);

				RelativeLayout appLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
				int background = ic.getBackground();
				appLayout.setBackgroundColor(background);

				// Bundled icons are tinted with the foreground color. The else branch must clear
				// that tint because a recycled row may still carry the filter from a default item.
				if (app.isDefaultItem() || app.getAddInternetShortcut()) {
					Log.d(TAG, "getView(); isdefaultitem; label: " + app.getLabel());
					appIcon.setImageResource(app.getIconResourceId());
					appIcon.setColorFilter(foreground);
				} else {
					// Clear any tint so installed app icons keep their own colors
					Drawable icon = app.getIcon(getPackageManager());
					appIcon.setImageDrawable(icon);
					appIcon.setColorFilter(null);

				}

				return convertView;
			}
		};
		list.setAdapter(adapter);
	}

	private void addClickListener() {
		Log.i(TAG, "addClickListener(), starting");

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Log.i(TAG, "onItemClick(), pos: " + i + "; app: " + apps.get(i).getIntentPackage() + "; pos: " + mGridPos);

				// getItemAtPosition returns the adapter's item, which is the same object as
				// apps.get(i), so the setGridPos below changes the shared list entry.
				final LauncherItem thing = (LauncherItem) list.getItemAtPosition(i);
				if (thing.getAddInternetShortcut()) {
					final EditText input;

					// A failure while building the dialog is only printed; the activity stays open
					// and no result is set.
					try {
						AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
						alert.setTitle("Please enter url (e.g. www.google.com)");
						input = new EditText(mContext);
						input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
						alert.setView(input);

						alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// OK only starts the result: URL, TYPE and POS go into iFinal, and
								// getTileTitle adds the title and finishes. The URL text is passed
								// through without any check, even if empty.
								Log.i(TAG, "onClick(), probably have a URL: " + input.getText().toString());
								Intent iFinal = new Intent();
								iFinal.putExtra("NEW_URL", input.getText().toString());
								iFinal.putExtra("TYPE", "URL");
								iFinal.putExtra("POS", mGridPos);
								getTileTitle(iFinal);
							}
						});
						alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						alert.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (thing.isAddShortcut()) {
						Log.i(TAG, "addClickListener(); handling app shortcuts; mGridPos: " + mGridPos);

						// The position travels to the shortcut picker as "POS"; its reply comes
						// back to onActivityResult under SELECT_SHORTCUT.
						Intent shortcutIntent = new Intent(mContext, ShortcutSelectorActivity.class);
						shortcutIntent.putExtra("POS", mGridPos);
						startActivityForResult(shortcutIntent, SELECT_SHORTCUT);
				} else {
					// The position is written onto the item itself, so the caller reads it from
					// the "NEW_TILE" object rather than from a separate extra.
					thing.setGridPos(mGridPos);

					Log.i(TAG, "onItemClick(), thing: " + thing.toString());

					Intent iFinal = new Intent();
					iFinal.putExtra("NEW_TILE", thing);
					iFinal.putExtra("TYPE", "ITEM");
					setResult(RESULT_OK, iFinal); // only allow ok
					finish();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult(), starting");

		// result is always passed on as "OK"
		if (data != null) {
			switch (requestCode) {
				case SELECT_SHORTCUT:
					Log.i(TAG, "onActivityResult(); we should have an intent here. Data: " + Util.showAllExtras(data));
					data.putExtra("TYPE", "APP_SHORTCUT");
					setResult(RESULT_OK, data); // only allow ok
					finish();
					break;
				default:
					Log.w(TAG, "onActivityResult(); no requestCode, not good, maybe..?");

			}

		} else {
			Log.w(TAG, "onActivityResult(); intent is null, probably hit back or cancel or something");
		}
	}

	/**
	 * Second step of the bookmark flow. iFinal already holds NEW_URL, TYPE and POS, and OK adds
	 * TITLE, sets the result and finishes. Cancel only closes this dialog, so nothing is returned
	 * and the activity stays open.
	 */
	private void getTileTitle(final Intent iFinal) {
		final EditText input;
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle("Please enter title for your bookmark");

		input = new EditText(mContext);

		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				String titleString = input.getText().toString();
				Log.i(TAG, "onClick(), probably have a URL: " + titleString );
				// An empty title falls back to a fixed label, e.g. "" becomes "internet link";
				// whitespace-only text is kept as typed.
				if (titleString.length() == 0) {
					titleString = "internet link";
				}
				iFinal.putExtra("TITLE", titleString);
				setResult(RESULT_OK, iFinal); // only allow ok
				finish();
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		alert.show();
	}
}
