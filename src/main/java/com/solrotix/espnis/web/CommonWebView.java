/*
 * Builds a WebView that configures itself in its constructor: JavaScript is enabled, pop-up
 * windows are allowed, scroll bars are hidden, and pinch zoom works without on-screen controls. On
 * API 21 and later, mixed content runs in compatibility mode.
 */
package com.solrotix.espnis.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import static com.solrotix.espnis.utils.LogUtils.LOGD;
import static com.solrotix.espnis.utils.LogUtils.makeLogTag;

public class CommonWebView extends WebView {

    private static final String TAG = makeLogTag(CommonWebView.class);

    public CommonWebView(Context context) {
        super(context);
        initialize();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initialize() {

        LOGD(TAG, "Initializing");

        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple windows supported, window.open and target links call the WebChromeClient's
        // onCreateWindow instead of replacing the current page.
        getSettings().setSupportMultipleWindows(true);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);

        // setMixedContentMode exists only from API 21, so older devices must not reach that call.
        if (Build.VERSION.SDK_INT >= 21) {
            setMixedContentMode();
        }
    }

    @TargetApi(21)
    protected void setMixedContentMode() {
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
