/*
 * Long-click listener holding a LauncherItem and an Intent field; onLongClick returns false, so
 * the long click is never consumed here.
 */
package com.alvavo.asimplelauncher;

import android.content.Intent;
import android.view.View;

public class OnLongClickListenerWithVars implements View.OnLongClickListener {
    LauncherItem lovelyItem;
    Intent lovelyIntent;

    public OnLongClickListenerWithVars(LauncherItem li) {
        super();
        lovelyItem = li;
    }

    @Override
    public boolean onLongClick(View arg0) {
        return false;
    }

}
