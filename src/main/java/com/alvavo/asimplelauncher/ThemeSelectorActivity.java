/*
 * Builds one color sample row per theme so the user can pick a theme. loadThemes applies each
 * theme index from 0 to 7 to this activity in turn, reads the primary, secondary and background
 * colors and the description from whichever theme is active, and hands the resulting AppTheme list
 * to ThemeAdapter. Every color read depends on the last setAppTheme call, so onCreate reapplies
 * the stored theme once the loop ends.
 */
package com.alvavo.asimplelauncher;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ListView;

import java.util.ArrayList;

 // Cycles through the themes listed in styles.xml. The algorithm is:
 //  1. Temporarily reset theme
 //  2. Iterate through every theme
 //  3. Fetch the top 3 colors
 //  4. Paint a row in the list with the colors 



public class ThemeSelectorActivity extends Activity 
{

	private ArrayList<AppTheme> themes;
	/**
	 * Must match the number of branches in setAppTheme; an index with no branch sets no theme, so
	 * that row would repeat the previous theme's colors.
	 */
	private int themeCount = 8;
    public static final String TAG = "ThemeSelectorActivity";    
    public static final int PRIMARY_COLOR = 1;
    public static final int SECONDARY_COLOR = 2;
    public static final int BACKGROUND_COLOR = 3;



    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate(), starting");
        themes = new ArrayList<AppTheme>();
        
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored index is kept as a string and defaults to "0" when nothing is saved; a
        // non-numeric value would make parseInt throw.
        String themeOfTheDay = sharedPref.getString("theme", "0");
        int themeOfTheDayInt = Integer.parseInt(themeOfTheDay);
    	Log.i(TAG, "onCreate(), current theme seems to be " + themeOfTheDayInt);
    	
        setContentView(R.layout.theme_sampler_main);
        ListView themeList = (ListView) findViewById(R.id.theme_sample_list);
        loadThemes(themeList);
        // loadThemes leaves theme 7 active after its loop, so the saved index is applied again
        // here.
        setAppTheme(themeOfTheDayInt);
    }//end onCreate


	// How to load themes
	//  1. Iterate through the themeCount, setting the theme 
	//     on this activity's instance
    //  2. Log the description in a new theme, which gets added to a list 
	private void loadThemes(ListView themeList)
	{
		Log.i(TAG,"loadThemes(), starting");
		for (int i=0;i<themeCount;i++)
		{
			// Must run before the findColor and findThemeName calls below, which read from the
			// theme applied here.
			this.setAppTheme(i);
			AppTheme newTheme = new AppTheme(findColor(PRIMARY_COLOR),
											findColor(SECONDARY_COLOR),
											findColor(BACKGROUND_COLOR),
											findThemeName());
			themes.add(newTheme);
		}
		ThemeAdapter themeAdapter = new ThemeAdapter(this, themes);
		themeList.setAdapter(themeAdapter);
	}


	private void setAppTheme(int theme)
	{
		if ( theme == 0 ) {
			setTheme(R.style.BlackWhiteTheme);
		} else if ( theme == 1 ) {
			setTheme(R.style.TealLimeTheme);
		} else if ( theme == 2 ) {
			setTheme(R.style.BlueYellowTheme);
		} else if ( theme == 3) {
			setTheme(R.style.YellowPurpleTheme);
		} else if ( theme == 4) {
			setTheme(R.style.BlueOnlyTheme);
		} else if ( theme == 5) {
			setTheme(R.style.IndigoDaisyTheme);
		} else if ( theme == 6) {
			setTheme(R.style.BlackGreenTheme);
		} else if ( theme == 7) {
			setTheme(R.style.BlackGreyTheme);
		}
	}


	private int findColor (final int colorType)
	{
		// Returned unchanged when colorType is none of the three constants.
		int theColor = -1;
		TypedValue value = new TypedValue();
		Resources.Theme tTheme = this.getTheme();
		if (colorType == BACKGROUND_COLOR)
		{			
		    // Passing true follows attribute references, so value.data holds the final color value
		    // and not a resource reference.
		    tTheme.resolveAttribute(R.attr.backgroundColor, value, true);
		    theColor = value.data;
		}
		else if (colorType == PRIMARY_COLOR)
		{			
		    tTheme.resolveAttribute(R.attr.primaryColor, value, true);
		    theColor = value.data;
		}
		else if (colorType == SECONDARY_COLOR)
		{			
			tTheme.resolveAttribute(R.attr.secondaryColor, value, true);
		    theColor = value.data; 
		}
		return theColor;
	}


	private String findThemeName ()
	{
		TypedValue value = new TypedValue();
	    this.getTheme().resolveAttribute(R.attr.description, value, true);
		// The cast assumes the description attribute resolves to plain text, since value.string is
		// a CharSequence.
		return (String) value.string;
	}

}//end ThemeSelectorActivity
