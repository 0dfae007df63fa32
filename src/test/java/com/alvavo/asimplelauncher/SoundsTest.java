package com.alvavo.asimplelauncher;

import static com.alvavo.asimplelauncher.Launcher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundsTest {

    @Before
    public void clickSoundsCanPlay() {
        // Each media source gets a 100 ms clip that prepares with no delay, so the players can be
        // prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private static MediaPlayer homeClick() {
        // The home screen keeps its click player in a static field.
        return ReflectionHelpers.getStaticField(MainScreenActivity.class, "mClickSound");
    }

    private static void ringer(int mode) {
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
    }

    @Test
    public void chosenClickPlaysOnHomeInNormalRingerMode() {
        prefs().edit().putString("playSoundsString", "2").commit();
        MainScreenActivity home = home();

        tile(home, 1).performClick();

        // Setting "2" picks the click2 sound, and it plays in normal ringer mode.
        assertEquals(R.raw.click2, shadowOf(homeClick()).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(homeClick()).getState());
    }

    @Test
    public void silentModeStaysQuietAndVibrateModeBuzzes() {
        prefs().edit().putString("playSoundsString", "1").commit();
        MainScreenActivity home = home();
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);

        ringer(AudioManager.RINGER_MODE_SILENT);
        tile(home, 1).performClick();
        // In silent mode a tap neither vibrates nor starts the sound.
        assertFalse(shadowOf(vibrator).isVibrating());
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(homeClick()).getState());

        ringer(AudioManager.RINGER_MODE_VIBRATE);
        tile(home, 1).performClick();
        assertTrue(shadowOf(vibrator).isVibrating());
        // In vibrate mode a tap buzzes for 20 ms instead of playing the sound.
        assertEquals(20, shadowOf(vibrator).getMilliseconds());
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(homeClick()).getState());
    }

    @Test
    public void allItemsAndHelpPlayClicksFromTheSameSetting() {
        prefs().edit().putString("playSoundsString", "3").commit();

        AppsListActivity list = Robolectric.setupActivity(AppsListActivity.class);
        ((GridView) list.findViewById(R.id.apps_grid)).performItemClick(null, 0, 0);
        // Setting "3" picks click3, and the all-items list plays it on an item tap.
        assertEquals(R.raw.click3, shadowOf(list.mClickSound).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(list.mClickSound).getState());

        HtmlActivity help = Robolectric.setupActivity(HtmlActivity.class);
        help.findViewById(R.id.zoomIn).performClick();
        // The help page's zoom button plays a click from the same setting.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(help.mClickSound).getState());
    }
}
