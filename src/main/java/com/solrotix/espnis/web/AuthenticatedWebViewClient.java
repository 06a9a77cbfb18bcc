/*
 * Intercepts navigation for signed-in pages: resources that isVideoUrl accepts go to
 * onStartVideoPlayback and the page stops loading, while any link containing "logout" is cancelled
 * and reported through onLogout. Subclasses supply both callbacks.
 */
package com.solrotix.espnis.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import static com.solrotix.espnis.utils.AppUtils.isVideoUrl;
import static com.solrotix.espnis.utils.LogUtils.LOGD;
import static com.solrotix.espnis.utils.LogUtils.makeLogTag;

public abstract class AuthenticatedWebViewClient extends WebViewClient {

    private static final String TAG = makeLogTag(AuthenticatedWebViewClient.class);

    private static final String LOGOUT = "logout";

    public abstract void onStartVideoPlayback(String url);

    public abstract void onLogout();

    @Override
    public void onLoadResource(WebView view, String url) {

        LOGD(TAG, "onLoadResource: " + url);

        if (isVideoUrl(url)) {

            LOGD(TAG, "onLoadResource: Is Content Gate URL");

            onStartVideoPlayback(url);

            // This runs for every resource the page requests, so one matching resource halts the
            // whole page, not only that resource.
            view.stopLoading();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        LOGD(TAG, "shouldOverrideUrlLoading: " + url);

        boolean overrideLoad = false;

        // This is a plain substring match, so "/account/logout?next=home" matches. Returning true
        // keeps the WebView from loading that page.
        if (url != null && url.contains(LOGOUT)) {

            onLogout();

            overrideLoad = true;

        } else {

            overrideLoad = super.shouldOverrideUrlLoading(view, url);
        }

        return overrideLoad;
    }
}
