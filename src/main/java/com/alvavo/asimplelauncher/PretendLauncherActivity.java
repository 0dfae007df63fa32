/*
 * An Activity subclass that adds no behaviour of its own.
 */
package com.alvavo.asimplelauncher;

import android.app.Activity;

public class PretendLauncherActivity extends Activity {

}
