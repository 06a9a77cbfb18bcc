/*
 * Shared base for the web screens. It inflates one layout, places a single CommonWebView in its
 * holder, and forwards lifecycle events to that WebView: resume, pause, state save and restore,
 * and destroy. It also does the same for cookie syncing and Adobe lifecycle data collection.
 * Subclasses implement configWebView to install clients and load a page, and their clients drive
 * the progress bar helpers. When a configuration change reaches a phone, the layout is inflated
 * again and the same WebView instance is reattached, so its loaded page is kept.
 */
package com.solrotix.espnis.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.adobe.mobile.Config;
import com.solrotix.espnis.R;
import com.solrotix.espnis.utils.LogUtils;
import com.solrotix.espnis.utils.NetworkUtils;
import com.solrotix.espnis.utils.ResourceUtils;
import com.solrotix.espnis.web.CommonWebView;

public abstract class BaseWebViewActivity extends FragmentActivity {

    private static final String TAG = LogUtils.makeLogTag(BaseWebViewActivity.class);
    private static final String TAG_NO_INTERNET = TAG + "-no-internet";
    private FrameLayout mWebViewHolder;
    /**
     * When true, back steps through WebView history before leaving the activity;
     * AuthenticatedActivity sets it false.
     */
    protected boolean mWebViewBack = true;
    /**
     * Null until the first initializeUI call, then created once and reused on every later layout
     * inflation.
     */
    protected CommonWebView mWebView;
    private ProgressBar mLoadingIndicator;
    protected View mSplashView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initializeUI();
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        CookieSyncManager.getInstance().startSync();
        // Runs on every resume. When offline, the no-internet dialog appears each time the
        // activity returns to the foreground.
        checkInternet(true);
        Config.collectLifecycleData(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
        CookieSyncManager.getInstance().stopSync();
        Config.pauseCollectingLifecycleData();
    }

    @Override
    protected void onDestroy() {
        LogUtils.LOGD(TAG, "onDestroy");
        super.onDestroy();
        /* Remove WebView from Layout and Destroy */
        mWebViewHolder.removeAllViews();
        mWebView.destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.LOGD(TAG, "onConfigurationChanged");
        // Tablets keep their current layout, and nothing is rebuilt.
        if (!ResourceUtils.isDeviceTablet(this)) {

            /* Remove WebView if it's already loaded up */
            if (mWebView != null) {
                // A view with a parent cannot be added to another parent (addView throws
                // IllegalStateException), so the WebView is detached before initializeUI adds it
                // to the new holder.
                mWebViewHolder.removeView(mWebView);
            }

            /* Recreate View and initialize components */
            setContentView(R.layout.activity_web_view);
            // Looks up the new holder, progress bar and splash, then reattaches the existing
            // WebView; a subclass override such as StartActivity's also reapplies splash
            // visibility.
            initializeUI();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        LogUtils.LOGD(TAG, "onBackPressed");

        /* Try and load the previous page of the WebView */
        if (mWebView != null && mWebView.canGoBack() && mWebViewBack) {
            LogUtils.LOGD(TAG, "onBackPressed: WebView Back");
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtils.LOGD(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Writes the WebView's back/forward list into the same bundle that onRestoreInstanceState
        // later passes to restoreState.
        mWebView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtils.LOGD(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        mWebView.restoreState(savedInstanceState);
    }

    /**
     * Called by subclasses from their onCreate, after super.onCreate has built the WebView, to set
     * clients and load urlToLoad.
     */
    protected abstract void configWebView(String urlToLoad);

    protected void initializeUI() {
        LogUtils.LOGD(TAG, "initializeUI");
        mWebViewHolder = (FrameLayout) findViewById(R.id.webViewHolder);
        mLoadingIndicator = (ProgressBar) findViewById(R.id.loadingIndicator);
        mSplashView = findViewById(R.id.splashView);

        /* Create the WebView in code once and reuse it across layouts */
        if (mWebView == null) {
            mWebView = new CommonWebView(this);
            mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // A fully transparent background lets whatever lies behind in the layout show through
            // until the page draws.
            mWebView.setBackgroundColor(0x00000000);
        }
        // Runs on every call, so the WebView must have no parent at this point;
        // onConfigurationChanged removes it beforehand.
        mWebViewHolder.addView(mWebView);

    }

    /**
     * Returns false when NetworkUtils reports no connection. With showDialog true it also shows
     * the no-internet error dialog under TAG_NO_INTERNET.
     */
    protected boolean checkInternet(boolean showDialog) {
        LogUtils.LOGD(TAG, "checkInternet");
        boolean result = true;
        if (!NetworkUtils.hasInternet(this)) {
            LogUtils.LOGE(TAG, "No Internet Connection Detected");
            result = false;

            if (showDialog) {
                ErrorMessageDialogFragment
                        .newInstance(getString(R.string.no_internet_message))
                        .show(getSupportFragmentManager(), TAG_NO_INTERNET);
            }

        }
        return result;
    }

    protected void showProgressBar() {
        LogUtils.LOGD(TAG, "showProgressBar");
        mLoadingIndicator.setVisibility(View.VISIBLE);
        // Resets the bar to 0 so a new page does not start from the previous page's progress.
        mLoadingIndicator.setProgress(0);
    }

    protected void hideProgressBar() {
        LogUtils.LOGD(TAG, "hideProgressBar");
        mLoadingIndicator.setVisibility(View.GONE);
    }

    protected void updateProgressBar(int progress) {
        LogUtils.LOGD(TAG, "updateProgressBar: " + progress);
        // progress is the 0 to 100 value that WebChromeClient.onProgressChanged reports.
        mLoadingIndicator.setProgress(progress);
    }

}
