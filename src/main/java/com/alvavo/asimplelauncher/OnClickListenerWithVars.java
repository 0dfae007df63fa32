/*
 * Click listener holding a LauncherItem given to its constructor and an Intent field; onClick here
 * has an empty body.
 */
package com.alvavo.asimplelauncher;

import android.content.Intent;
import android.view.View;

public class OnClickListenerWithVars implements View.OnClickListener {
    LauncherItem lovelyItem;
    Intent lovelyIntent;

    public OnClickListenerWithVars(LauncherItem li) {
        super();
        lovelyItem = li;
    }

    @Override
    public void onClick(View arg0) {
    }

}
