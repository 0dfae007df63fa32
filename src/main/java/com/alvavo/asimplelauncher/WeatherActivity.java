package com.alvavo.asimplelauncher;

import android.os.Bundle;
import android.util.Log;

/**
 * The web page screen of HtmlActivity, showing the weather page at the "url" extra.
 */
public class WeatherActivity extends HtmlActivity {

    public static final String TAG = "WeatherActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mWebView is used only after super.onCreate has run.
        super.onCreate(savedInstanceState);
        // A missing "url" extra gives null, which is then both stored and loaded.
        String url = getIntent().getStringExtra("url");
        Log.i(TAG, "onCreate(), url is " + url);
        mHomePage = url;
        mWebView.loadUrl(url);
    }
}
