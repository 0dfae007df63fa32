/*
 * Walks the user through a ShowcaseView tour of the launcher screen. The constructor wraps the
 * battery, help and settings view ids as targets and keeps the grid cell and helper-bar sizes.
 * startTutorial must run first, because it builds the showcase and registers this object as its
 * button listener. Each button press advances position and moves the highlight and text to the
 * next step. Steps 3 to 5 point at coordinates computed from the cell sizes instead of views, and
 * the seventh press hides the showcase.
 */
package com.alvavo.asimplelauncher;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class Tutorial                          	implements View.OnClickListener
{

	public static final String TAG = "Tutorial";    

	private ShowcaseView showcase;
	private ViewTarget settings;
	private ViewTarget battery;
	private ViewTarget help;
	private ViewTarget dateTimeReal;
	private int cellWidth;
	private int cellHeight;
	private int helperHeight;
	/**
	 * Counts button presses; 0 means the intro text from startTutorial is showing.
	 */
	private int position;
	private Activity activity;
	private ViewTarget allItems;
	private GridView scrollView;




	/**
	 * battery, help and settings are view ids, and the cell height comes before the cell width in
	 * the parameter order.
	 */
	public Tutorial(Activity activity, int battery, int help, int settings, int theCellHeight, int theCellWidth, int theHelperHeight)
	{
		Log.i(TAG, "Tutorial constructor, starting; cellWidth: " + theCellWidth + "; helperHeight: " + theHelperHeight);
		this.activity = activity;
		this.settings = new ViewTarget(settings, this.activity);
		this.battery = new ViewTarget(battery, this.activity);
		this.help = new ViewTarget(help, this.activity);
		this.cellHeight = theCellHeight;
		this.helperHeight = theHelperHeight;
		this.cellWidth = theCellWidth;
		this.position = 0;
	}



	public void startTutorial()
	{
		Log.i(TAG, "startTutorial(), starting");
		showcase = new ShowcaseView.Builder(activity)
		.withNewStyleShowcase()
		.setStyle(R.style.TutorialTheme)
		.setContentTitle(activity.getString(R.string.app_name))
		.setContentText("A 30 second guide to A Simple Launcher, please press Next" +
				" to continue")
				.setOnClickListener(this)
				.build();
	}



	@Override
	public void onClick(View v) 
	{
		Log.i(TAG, "onClick(), position: " + this.position);
		switch (position)
		{
		case 0:
			showcase.setShowcase(this.battery, false);
			showcase.forceTextPosition(ShowcaseView.BELOW_SHOWCASE);
			showcase.setContentTitle(activity.getString(R.string.battery));
			showcase.setContentText(activity.getString(R.string.battery_desc));
			break;

		case 1:
			showcase.setShowcase(this.help,false);
			showcase.setContentTitle(activity.getString(R.string.help));
			showcase.setContentText(activity.getString(R.string.help_desc));
			break;

		case 2:
			showcase.setShowcase(this.settings,false);
			// From this step on, touches are kept from reaching the launcher beneath the overlay.
			showcase.setBlocksTouches(true);
			showcase.setContentTitle(activity.getString(R.string.settings));
			showcase.setContentText(activity.getString(R.string.settings_desc));
			
			break;

		case 3:
			showcase.setContentTitle(activity.getString(R.string.all_items));
			showcase.setContentText(activity.getString(R.string.all_items_desc));
			// Centre of the second cell in the first row. For example, cellWidth 200 gives x = 100
			// + 200 = 300, and cellHeight 240 with helperHeight 60 gives y = 120 + 60 = 180.
			showcase.setShowcaseX(this.cellWidth/2 + this.cellWidth);
			showcase.setShowcaseY(this.cellHeight/2 + this.helperHeight);			
			break;

		case 4:
			Log.i(TAG, "onClick(), cell width: " + this.cellWidth + "; height: " + this.cellHeight);
			showcase.setContentTitle(activity.getString(R.string.date_time));
			showcase.setContentText(activity.getString(R.string.date_time_desc));
			// Centre of the first cell. Using the same sizes, x = 100 and y = 180.
			showcase.setShowcaseX(this.cellWidth/2);
			showcase.setShowcaseY(this.cellHeight/2 + this.helperHeight);
			break;

		case 5:
			Log.i(TAG, "onClick(), cell width: " + this.cellWidth + "; height: " + this.cellHeight);
			showcase.setContentTitle(activity.getString(R.string.change_cell));
			showcase.setContentText(activity.getString(R.string.change_cell_desc));
			showcase.setShowcaseX(this.cellWidth/2 + this.cellWidth);
			// Centre of the second cell one row down. Using the same sizes, y = 180 + 240 = 420.
			showcase.setShowcaseY(this.cellHeight/2 + this.helperHeight+this.cellHeight);
			showcase.setButtonText("All done!");
			break;

		default:
            // Any press after the sixth lands here, while position keeps growing.
            showcase.hide();
            break;
            
		}//end case
		// Incremented after the switch, so each press shows the step for the value it had before
		// the increment.
		position ++;
	}//end onClick

}// end Tutorial
