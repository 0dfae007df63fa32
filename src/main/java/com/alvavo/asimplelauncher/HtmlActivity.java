/*
 * Shows the bundled help page in a WebView that is built in code and placed into the layout's web
 * container. A translucent progress overlay is shown while each page loads. onCreate reads the
 * sound and portrait preferences, calls initWebView, wires the back button and the two zoom
 * buttons, then loads mHomePage. Each button first calls playSound, whose feedback depends on the
 * ringer mode and the sound preference, then either closes the activity or steps the text size
 * through resizeText. The nested client keeps all link navigation inside the same WebView.
 */
package com.alvavo.asimplelauncher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class HtmlActivity extends Activity {
    public static final String TAG = "HtmlActivity";
    WebView mWebView;
    private FrameLayout mWebContainer;
    String mHomePage;
    int mPlaySounds;
    LinearLayout mProgressBarLayout;
    /**
     * Text size step from 1 to 5, which resizeText maps to a WebView TextSize; it is not saved, so
     * it starts at 3 (NORMAL) on every onCreate.
     */
    private int textSize = 3;
    public static final int TEXT_INCREASE = 1;
    public static final int TEXT_DECREASE = 2;
    /**
     * Created in onCreate, played only by playSound and released in onDestroy.
     */
    MediaPlayer mClickSound = null;

    @Override
    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClickSound = MediaPlayer.create(HtmlActivity.this, R.raw.click);
        setContentView(R.layout.webview);
        mWebContainer = (FrameLayout) findViewById(R.id.web_container);
        mProgressBarLayout = (LinearLayout) findViewById(R.id.progressLayout);
        mProgressBarLayout.bringToFront();

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The preference is stored as a string, so it is parsed here; the default "0" leaves click
        // sounds off, and a non-numeric value would throw NumberFormatException during onCreate.
        mPlaySounds = Integer.parseInt(prefs.getString("playSoundsString", "0"));

        String url = "file:///android_asset/help.html";
        mHomePage = url;

        boolean forcePortrait = prefs.getBoolean("forcePortrait", false);
        if (forcePortrait) {
            Log.i(TAG, "onCreate(), forcing portrait");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must run after mWebContainer is looked up, since initWebView adds the new WebView to it,
        // and before the page is loaded further down.
        initWebView();

        // -----
        // back button
        // -----
        Button back = (Button) this.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound();
                finish();
            }
            // End onClick()
        });

        // -----
        // zoom in
        // -----
        Button zoomIn = (Button) this.findViewById(R.id.zoomIn);
        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick, zoomIn, starting");
                playSound();
                resizeText(TEXT_INCREASE);
            }
            // End onClick()
        });
        // -----
        // zoom out
        // -----
        Button zoomOut = (Button) this.findViewById(R.id.zoomOut);
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick, zoomOut, starting");
                playSound();
                resizeText(TEXT_DECREASE);
            }
            // End onClick()
        });

        String fullUrl = mHomePage; // default to homepage
        
        Log.i(TAG, "onCreate(), url is " + fullUrl);

        if (mWebView == null) {
            Log.e(TAG, "onCreate(), mWebView is still null!");
        } else {
            // Loads through the client set in initWebView, so onPageStarted shows the progress
            // overlay for this first page too.
            mWebView.loadUrl(fullUrl);
            mWebView.requestFocus();
        }

    }
    // onCreate() Ends

    @Override
    protected void onDestroy() {
        // MediaPlayer.create returns null when it fails, hence the check; release frees the
        // player's native resources before the activity goes away.
        if (mClickSound != null) {
            mClickSound.release();
        }
        super.onDestroy();
    }

    /**
     * Moves textSize one step and clamps it to 1..5; any type other than TEXT_INCREASE counts as a
     * decrease. For example, 3 with TEXT_INCREASE becomes 4 and sets LARGER, while 5 with
     * TEXT_INCREASE stays 5 and LARGEST is applied again.
     */
    public void resizeText(int type) {

        if (type == TEXT_INCREASE) {
            this.textSize++;
            if (this.textSize > 5) {
                this.textSize = 5;
            }
        } else {
            this.textSize--;
            if (this.textSize < 1) {
                this.textSize = 1;
            }
        }

        Log.i(TAG, "resizeText(), textSize: " + textSize);

        WebSettings webSettings = mWebView.getSettings();

        // Each step maps to one of the five TextSize values, with the final else covering step 5.
        if (textSize == 1) {
            webSettings.setTextSize(TextSize.SMALLEST);
        } else if (textSize == 2) {
            webSettings.setTextSize(TextSize.SMALLER);
        } else if (textSize == 3) {
            webSettings.setTextSize(TextSize.NORMAL);
        } else if (textSize == 4) {
            webSettings.setTextSize(TextSize.LARGER);
        } else {
            webSettings.setTextSize(TextSize.LARGEST);
        }

    }
    // resizeText() Ends

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        Log.i(TAG, "initWebView(), starting");

        // The WebView is created in code rather than inflated from the layout, so mWebView is
        // assigned only here and the view lives inside mWebContainer.
        mWebView = new WebView(this);

        mWebContainer.addView(mWebView);

        WebSettings webSettings = mWebView.getSettings();

        // Set before any load so that page start and finish events reach the overlay handling in
        // myWebClient.
        mWebView.setWebViewClient(new myWebClient());

        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true); // enable zooming
        // Wide viewport together with overview mode starts pages zoomed out to the screen width,
        // and the zoom settings let the user pinch to zoom.
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);

        Log.d(TAG, "initWebView(), finished");
    }
    // initWebView() Ends

    private void playSound() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Feedback follows the ringer mode: nothing in silent mode, a 20 ms vibration in vibrate
        // mode, and the click sound in normal mode only when mPlaySounds is positive.
        switch (audioManager.getRingerMode()) {
        case AudioManager.RINGER_MODE_SILENT:
            Log.i(TAG, "playSound(); Silent mode");
            break;
        case AudioManager.RINGER_MODE_VIBRATE:
            Log.i(TAG, "playSound(); Vibrate mode");
            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(20); // vibrate for 20 ms
            } catch (Exception e) {
                Log.e(TAG, "playSound(), couldn't vibrate - permission..??");
                e.printStackTrace();
            }

            break;
        case AudioManager.RINGER_MODE_NORMAL:
            Log.i(TAG, "playSound; Normal mode");

            if (mPlaySounds > 0) {
                mClickSound.start(); // play the sound
            }
            break;
        }
    }
    // playSound() Ends

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Each page start shows the overlay at 70 percent opacity and raises it above its
            // siblings.
            mProgressBarLayout.setAlpha(0.7f); // transparency
            mProgressBarLayout.setVisibility(View.VISIBLE);
            mProgressBarLayout.bringToFront();
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading tells the WebView that the URL has been handled here,
            // so links are not passed to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // GONE rather than invisible, so the overlay takes no space until the next page
            // starts.
            mProgressBarLayout.setVisibility(View.GONE);
        }
    }
    // myWebClient Ends

}
// HtmlActivity Ends
