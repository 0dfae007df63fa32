package com.alvavo.asimplelauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ThemeAdapter 				extends BaseAdapter 
{

    /**
     * Must be an Activity: the click handler casts it to set the result and finish.
     */
    Context mContext;
    ArrayList<AppTheme> mThemes;
    public static final String TAG = "ThemeAdapter";



    public ThemeAdapter(Context c, ArrayList<AppTheme> themes) 
    {
        mContext = c;
        this.mThemes = themes;
    }


    @Override
    public int getCount() 
    {
        return mThemes.size();
    }


    @Override
    public Object getItem(int position) 
    {
        return mThemes.get(position);
    }


    @Override
    public long getItemId(int position) 
    {
        return position;
    }


    /**
     * rememberPosition is final so the click listener can capture it.
     */
    @Override
    public View getView(final int rememberPosition, 
    		View convertView, ViewGroup parent) 
    {
    	
    	LayoutInflater li = (LayoutInflater) 
    			mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	AppTheme theme = mThemes.get(rememberPosition);
    	View v = li.inflate(R.layout.theme_sample, parent, false);
    	
    	//register for onclick, since we need the cursor position
    	v.setOnClickListener(new View.OnClickListener() {    		
    		 @Override
             public void onClick(View v) 
             {
    			 	Log.i(TAG,"getView(), onClick, starting, position: " + rememberPosition);
    			
    			 	//remember this position for the next time the app is invoked
    		    	PreferenceManager.getDefaultSharedPreferences(mContext)
        				.edit()
        				.putString("theme", Integer.toString(rememberPosition))
        				.commit();
        			
        			Intent data = new Intent();
        			// Also a string index, such as "3", matching the stored preference.
        			data.putExtra("new_theme", Integer.toString(rememberPosition));
        			((Activity)mContext).setResult(Activity.RESULT_OK, data);
    			 	((Activity)mContext).finish();
             }
         });
    	
    	//program in the foreground and background colors for the theme, then the theme name
    	//first, the LHS
    	TextView theme1 = (TextView) v.findViewById(R.id.leftTheme);
    	theme1.setTextColor(theme.getPrimaryColor());
    	// the background swaps out the foreground and background
    	// with the setTextColor from a few rows up
    	StateListDrawable mysld= (StateListDrawable) theme1.getBackground();
    	mysld.setColorFilter(theme.getSecondaryColor(), PorterDuff.Mode.SRC_ATOP);

    	
    	//now the RHS
    	TextView theme2 = (TextView) v.findViewById(R.id.rightTheme);
    	// The right cell mirrors the left: secondary text on a primary background.
    	theme2.setTextColor(theme.getSecondaryColor());
    	
    	StateListDrawable mysld2= (StateListDrawable) theme2.getBackground();
    	mysld2.setColorFilter(theme.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);

    	//now that we've got our colors going, set the theme description
    	TextView description = (TextView) v.findViewById(R.id.description);
    	description.setText(theme.getDescription());
    	
    	return v;
    } 
    
} //end ThemeAdapter.java
