/*
 * Watches navigation on the marketing pages for a two-step sign-in. A URL containing OAUTH_PARAM
 * arms mAuthenticated, and the next URL containing the player page prefix is cancelled and handed
 * to onStartAuthenticatedActivity. After every finished page, the subclass's getJavaScript result
 * is injected.
 */
package com.solrotix.espnis.web;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import static com.solrotix.espnis.AppConfig.OAUTH_PARAM;
import static com.solrotix.espnis.AppConfig.getPlayerPageUrlBeginning;
import static com.solrotix.espnis.utils.LogUtils.LOGD;
import static com.solrotix.espnis.utils.LogUtils.makeLogTag;

public abstract class MarketingWebViewClient extends WebViewClient {

    private static final String TAG = makeLogTag(MarketingWebViewClient.class);

    /**
     * Set by an OAuth URL and cleared when the player opens, so one sign-in opens the player once.
     */
    private boolean mAuthenticated = false;

    public abstract void onStartAuthenticatedActivity(String url);

    public abstract String getJavaScript();

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        LOGD(TAG, "shouldOverrideUrlLoading: " + url);

        boolean overrideLoad = false;

        if (url != null) {

            // Checked before the OAuth branch, so a URL holding both markers while unarmed only
            // arms the flag, and the player opens on the next such URL.
            if (url.contains(getPlayerPageUrlBeginning()) && mAuthenticated) {

                LOGD(TAG, "shouldOverrideUrlLoading: Starting Authenticated Activity");

                mAuthenticated = false;

                onStartAuthenticatedActivity(url);

                overrideLoad = true;

            } else if (url.contains(OAUTH_PARAM)) {

                LOGD(TAG, "shouldOverrideUrlLoading: Set Authenticated");

                mAuthenticated = true;
            }
        }

        return overrideLoad;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        LOGD(TAG, "onPageFinished: " + url);

        String injectedJavaScript = getJavaScript();

        LOGD(TAG, "onPageFinished: Injected JS: " + injectedJavaScript);

        if (!TextUtils.isEmpty(injectedJavaScript)) {

            view.loadUrl("javascript:" + injectedJavaScript);
        }
    }
}
