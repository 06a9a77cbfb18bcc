/*
 * Handles requests from the page for a new window by reading the WebView's last hit-test result. A
 * known link target goes straight to onWindowCreated. An unknown target starts an asynchronous
 * request for the focused node's href, and WindowHandler only logs the reply. No new WebView is
 * created here.
 */
package com.solrotix.espnis.web;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import static com.solrotix.espnis.utils.LogUtils.LOGD;
import static com.solrotix.espnis.utils.LogUtils.makeLogTag;

public abstract class MarketingWebChromeClient extends WebChromeClient {

    private static final String TAG = makeLogTag(MarketingWebChromeClient.class);

    public abstract void onWindowCreated(String intentString);

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean gesture, Message resultMsg) {
        LOGD(TAG, "onCreateWindow");

        WebView.HitTestResult result = view.getHitTestResult();
        LOGD(TAG, "onCreateWindow: Type: " + result.getType());

        if (result.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {

            // Target unknown; ask the WebView for the focused node's href
            WindowHandler handler = new WindowHandler();
            resultMsg.setTarget(handler);
            view.requestFocusNodeHref(resultMsg);

        } else {

            // For link-type results the extra holds the link URL. A null extra means nothing is
            // reported.
            String intentUrl = result.getExtra();

            if (intentUrl != null) {

                LOGD(TAG, "Calling Window Created: " + intentUrl);

                onWindowCreated(intentUrl);
            }
        }

        // Returning false tells the WebView that no new window was created for this request.
        return false;
    }

    private static class WindowHandler extends Handler {

        @Override
        public void handleMessage(final Message msg) {

            // The reply carries the href under the "src" key of its data bundle.
            LOGD(TAG, "handleMessage: " + msg);
            LOGD(TAG, "handleMessage: Data: " + msg.getData());
            LOGD(TAG, "handleMessage: Source: " + msg.getData().getString("src"));
        }
    }
}
