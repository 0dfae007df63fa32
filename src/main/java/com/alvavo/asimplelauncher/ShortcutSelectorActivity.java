package com.alvavo.asimplelauncher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/*
 * Gathers the apps that offer shortcuts, and when the user selects one,
 * tags the returned intent with its grid position and hands it back
 * as this activity's result.
 */


public class ShortcutSelectorActivity 		extends Activity 
{

	// ********** Declarations ********** 

	public static final String TAG = "ShortcutSelectorA";  	
	public static final int SELECT_SHORTCUT = 1;
	private ArrayList<AppShortcut> appShortcuts;
	private List<LauncherItem> apps;  	
	/**
	 * Stays -1 when the caller passed no extras; if extras exist but lack "POS", Bundle.getInt
	 * returns 0.
	 */
	private int mGridPos =-1;
	/**
	 * One package name per resolved activity, added in the same order as appShortcuts, so a grid
	 * position is also an index here.
	 */
	List<String>  mPackageList = new ArrayList <String>(); 



	// ********** Lifecycle ********** 

	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate(), starting...");  
        setContentView(R.layout.app_shortcut_list);
        TextView myText = (TextView) findViewById(R.id.instructions_top);
        myText.setText("Please select which app has the shortcut");
        
        //get our Bundle up and stuff it inside our object
      	Bundle b = getIntent().getExtras();   
        if (b != null) {
	    	mGridPos = b.getInt("POS");
	    	Log.d(TAG, "onCreate(); gridpos: " + mGridPos);
	    }
        appShortcuts = new ArrayList<AppShortcut>();
		getShortcuts((GridView)findViewById(R.id.shortcuts_grid)); 
	} //end onCreate



	// **********  Convenience  ********** 
	
	/*
	 * pull the shortcuts data from wherever the data hides out and build up a list
	 */
	private void getShortcuts(GridView list)
	{

		// Matches every activity that answers ACTION_CREATE_SHORTCUT; each one becomes a grid
		// entry.
		Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		PackageManager manager = getPackageManager();
		List<ResolveInfo> appsList = getPackageManager().queryIntentActivities(shortcutIntent, 0);
		List<Intent> filteredAppsList = new ArrayList<Intent>();
		
		// first drop down out of method if there's nothing to show
		int appCount = appsList.size(); 
		// With no matches the grid is left without an adapter and shows nothing.
		if (appCount > 0)
		{
			for (ResolveInfo ri : appsList)
			{
				String appname = ri.loadLabel(manager).toString();
				String packageName = ri.activityInfo.packageName;
				Log.d(TAG, "addClickListener(); ri: " + ri.toString() + "; name: " + ri.activityInfo.name+ "; label: " + ri.loadLabel(getPackageManager()));
				Log.d(TAG, "packagename: " + packageName);
				Log.d(TAG, "activityname: " + ri.activityInfo.name);
				Log.d(TAG, "appname: " + appname);
				Log.d(TAG, "icon: " + ri.loadIcon(manager));
				
				AppShortcut newShortcut = new AppShortcut(ri.loadLabel(manager).toString());  //friendly name
				Intent shortcutIntent2 = new Intent(Intent.ACTION_CREATE_SHORTCUT);
				// An explicit component, so the intent reaches exactly this activity and not a
				// chooser.
				shortcutIntent2.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
				shortcutIntent2.putExtra("LABEL", appname);
				shortcutIntent2.putExtra("PACKAGE", packageName);
				Log.i(TAG, "addClickListener(), #1 we have something; intent: " +  Util.showAllExtras(shortcutIntent2));
				// Must stay in step with appShortcuts.add below, or the index lookup in
				// onActivityResult returns the wrong package.
				mPackageList.add(packageName);
				filteredAppsList.add(shortcutIntent2);
				newShortcut.setIcon(ri.loadIcon(manager));
				newShortcut.setIntent(shortcutIntent2);
				appShortcuts.add(newShortcut);
			}
			AppShortcutAdapter shortcutAdapter = new AppShortcutAdapter(this, appShortcuts);
			list.setAdapter(shortcutAdapter);
		}			
	}




	// ********** Events ********** 

	/*
	 * once we get here, the shortcut has maybe been picked;
	 * tag the returned intent and pass it back as our result
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.i(TAG, "onActivityResult(), starting; requestCode: " + requestCode + 
				"; resultCode: " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Back or cancel gives RESULT_CANCELED or null data; then no result is set, so the caller
		// receives RESULT_CANCELED.
		if (data!=null && resultCode == Activity.RESULT_OK)
		{
			Log.i(TAG, "onActivityResult(), #2 we have something; intent: " +  Util.showAllExtras(data));				
			Log.i(TAG, "onActivityResult(), we have this package: " +  data.getStringExtra("PACKAGE"));
			
			//re-brand this intent to look more like our venerable launcher apps intent
			data.putExtra("TYPE","ITEM");
			data.putExtra("POS", mGridPos);
			// requestCode is used as an index into mPackageList, so it must be the position of the
			// picked entry, from 0 to size-1.
			if (requestCode>=0) {
				data.putExtra("PACKAGE", mPackageList.get(requestCode));
			}

			Log.i(TAG, "onActivityResult(); all intent data: " +  Util.showAllExtras(data));				
			setResult(Activity.RESULT_OK, data); 
		}
		else
		{
			Log.i(TAG, "onActivityResult(); null data / intent here, not much to do");   //like if hit back button
		}
		// Runs on every path, so the selector closes after a pick or a cancel.
		finish();
	}//end onActivityResult

} //end ShortcutSelectorActivity
