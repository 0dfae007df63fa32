/*
 * Supplies the item views for a list of AppShortcut objects. Each item shows the shortcut's label
 * and icon over a randomly chosen color scheme. A tap starts the shortcut's intent through
 * startActivityForResult on the owning activity, with the item's position as the request code.
 * Android hands that code back to the activity's onActivityResult.
 */
package com.alvavo.asimplelauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AppShortcutAdapter extends BaseAdapter {


    public final static String TAG = "AppShortcutAdapter";


    Activity mActivity;
    ArrayList<AppShortcut> mAppShortcuts;
    Resources mResources;

    public AppShortcutAdapter(Activity activity, ArrayList<AppShortcut> appShortcuts) {
        super();
        this.mActivity = activity;
        this.mAppShortcuts = appShortcuts;
        this.mResources = this.mActivity.getResources();
    }


    @Override
    public int getCount() {
        return this.mAppShortcuts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mAppShortcuts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, the same number used as the request code on a tap.
        return position;
    }

    @Override
    public View getView(final int rememberPosition, View convertView, ViewGroup parent) {

        // Each call inflates a new item view below instead of reusing convertView, so the listener
        // and colors set here never carry over from another position.
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // Final so that the click listener captures this position's shortcut.
        final AppShortcut thisAppShortcut = this.mAppShortcuts.get(rememberPosition);

        // Inflate the layout for this item
        convertView = inflater
                .inflate(R.layout.app_shortcut_item, parent, false);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "getView(), onClick, starting, position: " + rememberPosition);
                Intent intent = thisAppShortcut.getIntent();

                // Placeholder extra; the position goes back as the request code.
                intent.putExtra("LABEL", "anything");

                // Positions are never negative, so the request code always qualifies for a result
                // callback.
                mActivity.startActivityForResult(intent, rememberPosition);
            }
        });

        // Make the label on this item have the app label
        TextView shortcutLabel = (TextView) convertView.findViewById(R.id.shortcut_label);
        shortcutLabel.setText(thisAppShortcut.getLabel());

        // Make the icon on this item have the app icon
        ImageView shortcutIcon = (ImageView) convertView.findViewById(R.id.shortcut_icon);
        shortcutIcon.setImageDrawable(thisAppShortcut.getIcon());

        // A draw of 1 gives teal_500 with the layout's own text color. Any other value leads to a
        // second draw, where 1 gives teal_700 with lime_700 text and anything else gives lime_600
        // with teal_700 text. Colors are drawn again on each getView call, so an item can change
        // colors when it scrolls back into view.
        int randInt = Util.randInt(0, 2);

        if (randInt == 1) {
            convertView.setBackgroundColor(mResources.getColor(R.color.teal_500));
        } else {
            int randInt2 = Util.randInt(0, 1);
            if (randInt2 == 1) {
                convertView.setBackgroundColor(mResources.getColor(R.color.teal_700));
                shortcutLabel.setTextColor(mResources.getColor(R.color.lime_700));
            } else {
                convertView.setBackgroundColor(mResources.getColor(R.color.lime_600));
                shortcutLabel.setTextColor(mResources.getColor(R.color.teal_700));
            }
        }

        return convertView;
    }
}
