/*
 * Checks the web page screens: the help page opened by the home screen's help button, with its
 * zoom and back buttons. The text zoom runs in five steps. The weather page's search URL takes the
 * saved location or, without one, the display country.
 */
package com.alvavo.asimplelauncher;

import static com.alvavo.asimplelauncher.Launcher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HtmlActivityTest {

    /**
     * The WebView is the first child of the web_container frame.
     */
    private static WebView webView(HtmlActivity activity) {
        return (WebView) ((FrameLayout) activity.findViewById(R.id.web_container)).getChildAt(0);
    }

    @Test
    public void helpButtonShowsTheHelpPageWithZoomAndBack() throws Exception {
        MainScreenActivity home = home();
        home.findViewById(R.id.help_button).performClick();
        // The help screen is built from the very intent that the button started.
        HtmlActivity help = Robolectric.buildActivity(HtmlActivity.class, nextStarted()).setup().get();

        assertEquals("file:///android_asset/help.html", shadowOf(webView(help)).getLastLoadedUrl());
        try (InputStream page = help.getAssets().open("help.html")) {
            // The bundled help page must mention the "all items" tile.
            assertTrue(new String(page.readAllBytes()).contains("all items"));
        }
        help.findViewById(R.id.zoomIn).performClick();
        assertEquals(WebSettings.TextSize.LARGER, webView(help).getSettings().getTextSize());
        help.findViewById(R.id.back).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void textSizeStaysWithinItsFiveSteps() {
        HtmlActivity help = Robolectric.setupActivity(HtmlActivity.class);
        WebSettings settings = webView(help).getSettings();

        // Text starts at NORMAL, since one zoom-in in the test above gives LARGER; four ins reach
        // LARGER and LARGEST, and the last two clicks stay at LARGEST.
        for (int i = 0; i < 4; i++) {
            help.findViewById(R.id.zoomIn).performClick();
        }
        assertEquals(WebSettings.TextSize.LARGEST, settings.getTextSize());
        help.findViewById(R.id.zoomOut).performClick();
        assertEquals(WebSettings.TextSize.LARGER, settings.getTextSize());
        // From LARGER three zoom-outs reach SMALLEST, the other three stay there, and one zoom-in
        // then gives SMALLER.
        for (int i = 0; i < 6; i++) {
            help.findViewById(R.id.zoomOut).performClick();
        }
        assertEquals(WebSettings.TextSize.SMALLEST, settings.getTextSize());
        help.findViewById(R.id.zoomIn).performClick();
        assertEquals(WebSettings.TextSize.SMALLER, settings.getTextSize());
    }

    @Test
    public void weatherTileShowsTheSearchForTheSavedLocation() {
        prefs().edit().putString("weatherLocation", "Oslo").commit();
        MainScreenActivity home = home();

        tile(home, 5).performClick();
        Intent open = nextStarted();
        assertEquals(WeatherActivity.class.getName(), open.getComponent().getClassName());
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, open).setup().get();

        // The saved location is appended as is after the search prefix.
        assertEquals("https://www.duckduckgo.com/?q=\\accuweather+Oslo", shadowOf(webView(weather)).getLastLoadedUrl());
    }

    @Test
    public void weatherWithoutALocationSearchesTheDisplayCountry() {
        MainScreenActivity home = home();

        tile(home, 5).performClick();

        // The display country is URL-encoded, so "United States" would become "United%20States".
        assertEquals("https://www.duckduckgo.com/?q=\\accuweather+" + Uri.encode(Locale.getDefault().getDisplayCountry()),
                nextStarted().getStringExtra("url"));
    }
}
