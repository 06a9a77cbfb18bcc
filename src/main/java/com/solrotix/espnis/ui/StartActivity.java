/*
 * Entry screen that shows the marketing pages and opens AuthenticatedActivity for an account URL.
 * On a normal launch it downloads the configuration in an AsyncTask while a 3000 ms splash timer
 * runs. The timer and a successful download each post a message to SplashHandler, whose mContinue
 * flag marks that one message has already arrived; whichever arrives second decides between
 * reopening a stored account and loading the start URL. With EXTRA_SKIP_CONFIG set, as after
 * logout, the download and splash are skipped and the start URL loads immediately. A download
 * still running on pause is cancelled and restarted on the next resume.
 */
package com.solrotix.espnis.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.solrotix.espnis.AppConfig;
import com.solrotix.espnis.R;
import com.solrotix.espnis.utils.AccountUtils;
import com.solrotix.espnis.utils.AppUtils;
import com.solrotix.espnis.utils.AssetUtils;
import com.solrotix.espnis.utils.CrashUtils;
import com.solrotix.espnis.utils.LogUtils;
import com.solrotix.espnis.web.MarketingWebChromeClient;
import com.solrotix.espnis.web.MarketingWebViewClient;

import java.lang.ref.WeakReference;

public class StartActivity extends BaseWebViewActivity implements ErrorMessageDialogFragment.ErrorMessageDialogListener {

    private static final String TAG = LogUtils.makeLogTag(StartActivity.class);
    private static final String TAG_CONFIG_FAIL = TAG + "-config-fail";
    private static final int WHAT_SPLASH_COMPLETE = 1;
    private static final int WHAT_CONFIG_COMPLETE = 2;
    private static final int SPLASH_DELAY = 3000;
    /**
     * An AsyncTask can be executed only once, so onResume builds a fresh instance before starting
     * a download again.
     */
    private DownloadConfigTask mDownloadConfigTask = new DownloadConfigTask();
    /**
     * Set when onPause cancels a download that has not finished; onResume then starts it again.
     */
    private boolean mRestartDownload = false;
    private final SplashHandler mSplashHandler = new SplashHandler(this);
    /**
     * Cleared when the splash timer completes. initializeUI reads it after each re-inflation, so a
     * finished splash stays hidden after rotation.
     */
    private volatile boolean mSplashVisible = true;
    private boolean mSkipConfig;
    static final String EXTRA_SKIP_CONFIG = "extra-skip-config";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate, because the base onCreate calls the overridden initializeUI,
        // which needs mSkipConfig to decide splash visibility.
        mSkipConfig = getIntent().getBooleanExtra(EXTRA_SKIP_CONFIG, false);

        super.onCreate(savedInstanceState);

        if (mSkipConfig) {
            configWebView(AppConfig.getStartUrl());
        } else {
            mDownloadConfigTask.execute(getResources().getString(
                    R.string.content_gate_configuration_url));

            // The timer and the download run at the same time, and either one may reach
            // SplashHandler first.
            mSplashHandler.sendEmptyMessageDelayed(WHAT_SPLASH_COMPLETE, SPLASH_DELAY);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRestartDownload) {
            mRestartDownload = false;
            mDownloadConfigTask = new DownloadConfigTask();
            mDownloadConfigTask.execute(getResources().getString(
                    R.string.content_gate_configuration_url));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // If cancelled before finishing, onPostExecute does not run, so loadWebView is not called
        // for this download; onResume downloads again.
        mRestartDownload = mDownloadConfigTask.getStatus() == AsyncTask.Status.RUNNING;
        mDownloadConfigTask.cancel(true);
    }

    @Override
    protected void configWebView(String urlToLoad) {
        LogUtils.LOGD(TAG, "configWebView: " + urlToLoad);

        /* Append the UA addition to the user agent */
        mWebView.getSettings().setUserAgentString(
                mWebView.getSettings().getUserAgentString() + AppConfig.getUaAddition());

        mWebView.setWebChromeClient(new MarketingWebChromeClient() {
            @Override
            public void onWindowCreated(String url) {
                LogUtils.LOGD(TAG, "onWindowCreated: " + url);
                /* Load the new window link into our WebView */
                mWebView.loadUrl(url);
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                updateProgressBar(progress);
            }

        });

        mWebView.setWebViewClient(new MarketingWebViewClient() {

            @Override
            public void onStartAuthenticatedActivity(String url) {
                startAuthenticatedActivity(url);
            }

            @Override
            public String getJavaScript() {
                // Reads the asset WebAlterations.js each time it is asked for.
                return AssetUtils.getAssetContents(StartActivity.this, "WebAlterations.js");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.LOGD(TAG, "onPageFinished: " + url);
                // Keeps MarketingWebViewClient's own page-finished handling, which onPageStarted
                // here does not call.
                super.onPageFinished(view, url);
                hideProgressBar();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.LOGD(TAG, "onPageStarted: " + url);
                showProgressBar();
            }

        });

        // The load is issued only after both clients are installed, so the first page's callbacks
        // reach them.
        mWebView.loadUrl(urlToLoad);
    }

    @Override
    public void onMessageDialogResponse() {
        LogUtils.LOGD(TAG, "onMessageDialogResponse");
        // The response to either dialog, no internet or config failure, closes the activity.
        finish();
    }

    @Override
    protected void initializeUI() {
        LogUtils.LOGD(TAG, "initializeUI");
        super.initializeUI();
        // The splash shows only on a normal launch whose splash timer has not completed yet.
        mSplashView.setVisibility((mSplashVisible && !mSkipConfig) ? View.VISIBLE : View.GONE);

    }

    protected void loadWebView(boolean success) {
        LogUtils.LOGD(TAG, "loadWebView: " + success);
        if (!success) {
            /* Only show dialog if there is an internet connection */
            if (checkInternet(true)) {
                ErrorMessageDialogFragment.newInstance(
                        getString(R.string.download_config_failed))
                        .show(getSupportFragmentManager(), TAG_CONFIG_FAIL);
            }
        } else {
            /* Initialize Crashlytics after initial configuration complete */
            CrashUtils.initialize(getApplicationContext(), AppConfig.isCrashlyticsEnabled());

            mSplashHandler.sendEmptyMessage(WHAT_CONFIG_COMPLETE);
        }
    }

    private void startAuthenticatedActivity(String url) {
        // The URL is stored without the device id, and this stored value is what a later launch
        // checks and reopens.
        AccountUtils.setActiveAccountUrl(getApplicationContext(), url);

        Uri uri = Uri.parse(url);
        /* Add the device id to the url */
        uri = uri.buildUpon().appendQueryParameter(AppConfig.VID_PARAM, AppUtils.getDeviceId(this)).build();

        Intent authenticatedActivityIntent = new Intent(StartActivity.this,
                AuthenticatedActivity.class);
        authenticatedActivityIntent.putExtra(AuthenticatedActivity.EXTRA_WEB_VIEW_URL,
                uri.toString());

        // StartActivity is not finished here. Because AuthenticatedActivity skips WebView history
        // on back, pressing back there finishes it and returns to this screen.
        startActivity(authenticatedActivityIntent);
    }

    private class DownloadConfigTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            LogUtils.LOGD(TAG, "DownloadConfigTask: doInBackground");
            boolean result = false;

            /* See if we can download and parse our configuration */
            if (params.length > 0) {
                String url = params[0];
                // Runs on a background thread, and the configuration's success or failure becomes
                // the task result.
                result = AppConfig.setupConfiguration(StartActivity.this, url);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            LogUtils.LOGD(TAG, "DownloadConfigTask: onPostExecute: " + result);
            // Runs on the main thread, and only if the task was not cancelled; onPause relies on
            // this.
            loadWebView(result);
        }
    }

    /**
     * Runs when the splash timer fires; configComplete is true if the config finished first. With
     * config done and an account stored, it goes straight to the account if the URL passes the
     * check below. Otherwise the splash fades out over whatever the WebView holds.
     */
    private void onSplashScreenComplete(boolean configComplete) {
        LogUtils.LOGD(TAG, "splashScreenComplete");
        // Later calls to initializeUI, for example after rotation, keep the splash hidden.
        mSplashVisible = false;
        if (configComplete && AccountUtils.hasActiveAccount(getApplicationContext())) {
            String accountUrl = AccountUtils.getActiveAccountUrl(getApplicationContext());
            LogUtils.LOGD(TAG, "Account URL To Load: " + accountUrl);
            // Only URLs containing "http" and the player page prefix are resumed. Any other
            // stored URL gets the start URL, as with no account.
            if (accountUrl != null && accountUrl.contains("http")
                    && accountUrl.contains(AppConfig.getPlayerPageUrlBeginning())) {
                startAuthenticatedActivity(accountUrl);
            } else {
                configWebView(AppConfig.getStartUrl());
                mSplashView.animate().alpha(0.f);
            }
        } else {
            mSplashView.animate().alpha(0.f);
        }
    }

    /**
     * Called on the config message; splashComplete is true when the splash timer fired first. With
     * an account and the splash still showing, it does nothing and leaves the decision to the
     * later splash message. Without an account it loads the start URL at once, behind the splash.
     */
    private void onConfigComplete(boolean splashComplete) {
        LogUtils.LOGD(TAG, "onConfigComplete");
        if (AccountUtils.hasActiveAccount(getApplicationContext())) {
            if (splashComplete) {
                String accountUrl = AccountUtils.getActiveAccountUrl(getApplicationContext());
                LogUtils.LOGD(TAG, "Account URL To Load: " + accountUrl);
                if (accountUrl != null && accountUrl.contains("http")
                        && accountUrl.contains(AppConfig.getPlayerPageUrlBeginning())) {
                    startAuthenticatedActivity(accountUrl);
                } else {
                    configWebView(AppConfig.getStartUrl());
                }
            }
        } else {
            configWebView(AppConfig.getStartUrl());
        }
    }

    private static class SplashHandler extends Handler {

        /**
         * False until the first message is handled, then true from then on. For example, config at
         * 1.2 s gives onConfigComplete(false), and the splash at 3 s gives
         * onSplashScreenComplete(true). It is never reset, so a restarted download's message also
         * sees true.
         */
        private boolean mContinue = false;
        private WeakReference<StartActivity> mStartActivityRef;

        public SplashHandler(StartActivity startActivity) {
            mStartActivityRef = new WeakReference<StartActivity>(startActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            StartActivity startActivity = mStartActivityRef.get();
            if (startActivity != null) {
                switch (msg.what) {
                case WHAT_SPLASH_COMPLETE:
                    LogUtils.LOGD(TAG, "Message Received: Splash Complete");
                    // The current value is passed before the flag is set, so the handler method
                    // learns whether the other message arrived first.
                    startActivity.onSplashScreenComplete(mContinue);
                    mContinue = true;
                    break;
                case WHAT_CONFIG_COMPLETE:
                    LogUtils.LOGD(TAG, "Message Received: AppConfig Complete");
                    startActivity.onConfigComplete(mContinue);
                    mContinue = true;
                    break;
                }
            }
        }

    }

}
