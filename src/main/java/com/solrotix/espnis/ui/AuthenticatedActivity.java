/*
 * Hosts the signed-in web session in the shared WebView and loads the URL passed in
 * EXTRA_WEB_VIEW_URL. Its WebView client reports two events: video playback and logout. Playback
 * requests pass through an atomic flag and a handler with a 200 ms delay, and that handler opens
 * PlayerActivity with the video URI and the current page URL. Logout clears the stored account URL
 * and all cookies, then returns to StartActivity without the config download. The flag is reset in
 * onResume, so at most one player launch is requested per resume.
 */
package com.solrotix.espnis.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solrotix.espnis.AppConfig;
import com.solrotix.espnis.utils.AccountUtils;
import com.solrotix.espnis.utils.AppUtils;
import com.solrotix.espnis.utils.LogUtils;
import com.solrotix.espnis.web.AuthenticatedWebViewClient;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class AuthenticatedActivity extends BaseWebViewActivity implements
        ErrorMessageDialogFragment.ErrorMessageDialogListener {

    private static final String TAG = LogUtils.makeLogTag(AuthenticatedActivity.class);
    /**
     * The handler reaches the activity only through a weak reference, so a pending delayed message
     * does not hold the activity strongly.
     */
    private final VideoPlaybackHandler mVideoPlaybackHandler = new VideoPlaybackHandler(this);
    public static final String EXTRA_WEB_VIEW_URL = "extra_url";
    /**
     * Starts false and becomes true on the first playback request; only onResume sets it back to
     * false.
     */
    private final AtomicBoolean mPlaybackStarted = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turns off WebView history navigation in the base onBackPressed, so back always leaves
        // this activity instead of stepping through pages.
        mWebViewBack = false;

        // A missing extra gives null; configWebView then skips the load but still installs both
        // clients.
        configWebView(getIntent().getStringExtra(EXTRA_WEB_VIEW_URL));
    }

    @Override
    public void onResume() {
        super.onResume();

        /* Reset Playback Start Status */
        mPlaybackStarted.set(false);
    }

    @Override
    protected void configWebView(String urlToLoad) {
        LogUtils.LOGD(TAG, "configWebView: " + urlToLoad);

        // Replaces the user agent outright with AppConfig's value, unlike StartActivity, which
        // appends to the existing one.
        mWebView.getSettings().setUserAgentString(AppConfig.getUserAgentString(mWebView));

        if (urlToLoad != null) {
            mWebView.loadUrl(urlToLoad);
        }

        mWebView.setWebViewClient(new AuthenticatedWebViewClient() {

            @Override
            public void onStartVideoPlayback(String videoUrl) {
                LogUtils.LOGD(TAG, "onStartVideoPlayback: Video URL: " + videoUrl);

                // getAndSet reads and sets in one atomic step, so only the first report after a
                // resume posts a message; repeated reports from the page are dropped until
                // onResume clears the flag.
                if (!mPlaybackStarted.getAndSet(true)) {
                    LogUtils.LOGD(TAG, "onStartVideoPlayback: Sending Video URL");
                    // The what value 0 is not read by the handler; only obj, the video URL, is
                    // used.
                    Message msg = Message.obtain(mVideoPlaybackHandler, 0, videoUrl);
                    mVideoPlaybackHandler.sendMessageDelayed(msg, 200);
                }
            }

            @Override
            public void onLogout() {
                LogUtils.LOGD(TAG, "onLogout");

                AccountUtils.clearActiveAccountUrl(getApplicationContext());
                CookieManager.getInstance().removeAllCookie();

                Intent intent = new Intent(AuthenticatedActivity.this, StartActivity.class);
                // With this extra, StartActivity loads the start URL at once, with no config
                // download and no splash.
                intent.putExtra(StartActivity.EXTRA_SKIP_CONFIG, true);
                startActivity(intent);
                // Finishing here keeps back navigation from StartActivity from returning to the
                // logged-out session.
                finish();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.LOGD(TAG, "onPageStarted: " + url);
                showProgressBar();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.LOGD(TAG, "onPageFinished: " + url);
                hideProgressBar();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                updateProgressBar(progress);
            }
        });

    }

    @Override
    public void onMessageDialogResponse() {
        LogUtils.LOGD(TAG, "onMessageDialogResponse");
        // Any error dialog response, such as the no-internet dialog shown by the base onResume,
        // closes this activity.
        finish();
    }

    private void startVideoPlayerActivity(String urlStr) {
        LogUtils.LOGD(TAG, "startVideoPlayerActivity: " + urlStr);
        /* Modify the URI to include &n=.m3u8 */
        Uri encodedUri = Uri.parse(urlStr).buildUpon().appendQueryParameter("n", ".m3u8").build();

        LogUtils.LOGD(TAG, "startVideoPlayerActivity: Encoded Uri: " + encodedUri);

        // The check is made on the original string, not the modified URI. When it fails, the URL
        // is only logged, and the playback flag stays set until the next resume.
        if (AppUtils.isVideoUrl(urlStr)) {
            /* Send intent to start our PlayerActivity */
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra(PlayerActivity.EXTRA_VIDEO_URI, encodedUri);
            // PlayerActivity is given the page the video was started from, next to the video URI.
            intent.putExtra(PlayerActivity.EXTRA_WEBVIEW_URL, mWebView.getUrl());
            startActivity(intent);
        } else {
            LogUtils.LOGE(TAG,
                    "Content Gate URL not found in video url: " + encodedUri.toString());
        }

    }

    private static class VideoPlaybackHandler extends Handler {

        private final WeakReference<AuthenticatedActivity> mAuthActivity;

        public VideoPlaybackHandler(AuthenticatedActivity authActivity) {
            mAuthActivity = new WeakReference<AuthenticatedActivity>(authActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtils.LOGD(TAG, "Message Received");
            // The cast holds because the only message posted to this handler carries the video URL
            // as obj.
            String videoUrl = (String) msg.obj;
            AuthenticatedActivity authActivity = mAuthActivity.get();
            // If the activity has already been collected, the message is dropped and no player
            // starts.
            if (authActivity != null) {
                LogUtils.LOGD(TAG, "Message Received: Processing Video URL");
                authActivity.startVideoPlayerActivity(videoUrl);
            }
        }

    }

}
