/*
 * Drives AuthenticatedActivity and its AuthenticatedWebViewClient under Robolectric, with config
 * loaded from StubServer. setUp opens the activity on the player page and takes the client from
 * the WebView's shadow, so tests can fire page callbacks by hand. The tests cover the user agent,
 * the progress bar, starting PlayerActivity when a video resource loads, logout handling and the
 * back key.
 */
package com.solrotix.espnis.ui;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.solrotix.espnis.AppConfig;
import com.solrotix.espnis.R;
import com.solrotix.espnis.support.StubServer;
import com.solrotix.espnis.utils.AccountUtils;
import com.solrotix.espnis.web.AuthenticatedWebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.solrotix.espnis.ui.StartActivityTest.PLAYER_PAGE;
import static com.solrotix.espnis.ui.StartActivityTest.loadedUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatedActivityTest {
    private static final String VIDEO = "http://127.0.0.1:8765/streams/vod.m3u8?videoId=vod-1";

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ActivityController<AuthenticatedActivity> controller;
    private AuthenticatedActivity activity;
    private AuthenticatedWebViewClient client;

    @Before
    public void setUp() throws Exception {
        // AppConfig is static, so it is cleared and fetched again before the activity is built.
        StubServer.resetAppConfig();
        server = StubServer.start(app);
        AppConfig.setupConfiguration(app, app.getString(R.string.content_gate_configuration_url));
        Intent intent = new Intent(app, AuthenticatedActivity.class).putExtra(AuthenticatedActivity.EXTRA_WEB_VIEW_URL, PLAYER_PAGE);
        controller = Robolectric.buildActivity(AuthenticatedActivity.class, intent).setup();
        activity = controller.get();
        client = (AuthenticatedWebViewClient) shadowOf(activity.mWebView).getWebViewClient();
    }

    @After
    public void tearDown() {
        controller.close();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a later call yields null unless
     * another activity was started; the 200 ms idle lets posted work run first.
     */
    private Intent awaitPlayerStart() {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pageLoadsWithAlteredAgentAndVideoOpensPlayerOncePerResume() {
        WebView webView = activity.mWebView;
        assertEquals(PLAYER_PAGE, loadedUrl(activity));
        String userAgent = webView.getSettings().getUserAgentString();
        // The agent ends with the addition, and no digit 1, 2 or 3 remains in the part before it.
        assertTrue(userAgent.endsWith(" EspnisStub/1.0"));
        assertFalse(userAgent.replace(" EspnisStub/1.0", "").matches(".*[123].*"));

        ProgressBar progress = activity.findViewById(R.id.loadingIndicator);
        // The bar shows from onPageStarted, takes its value from onProgressChanged and hides at
        // onPageFinished.
        client.onPageStarted(webView, PLAYER_PAGE, null);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(60, progress.getProgress());
        client.onPageFinished(webView, PLAYER_PAGE);
        assertEquals(View.GONE, progress.getVisibility());

        // A stylesheet starts nothing. The same video resource loaded twice starts PlayerActivity
        // once, and the player gets the URL with &n=.m3u8 appended, plus the page URL.
        client.onLoadResource(webView, "http://127.0.0.1:8765/style.css");
        client.onLoadResource(webView, VIDEO);
        client.onLoadResource(webView, VIDEO);
        Intent player = awaitPlayerStart();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(Uri.parse(VIDEO + "&n=.m3u8"), player.getParcelableExtra(PlayerActivity.EXTRA_VIDEO_URI));
        assertEquals(PLAYER_PAGE, player.getStringExtra(PlayerActivity.EXTRA_WEBVIEW_URL));
        assertNull(awaitPlayerStart());

        // Pausing and resuming lets the same video start the player again.
        controller.pause().resume();
        client.onLoadResource(webView, VIDEO);
        assertEquals(PlayerActivity.class.getName(), awaitPlayerStart().getComponent().getClassName());
    }

    @Test
    public void videoResourceStopsThePageAndLogoutUrlIsNotLoaded() {
        final boolean[] stopped = {false};
        // stopLoading is overridden to record the call, because the client stops the page it is
        // given when a video resource loads.
        WebView page = new WebView(activity) {
            @Override
            public void stopLoading() {
                stopped[0] = true;
            }
        };
        client.onLoadResource(page, "http://127.0.0.1:8765/style.css");
        assertFalse(stopped[0]);
        client.onLoadResource(page, VIDEO);
        assertTrue(stopped[0]);

        assertFalse(client.shouldOverrideUrlLoading(activity.mWebView, PLAYER_PAGE));
        // Returning true keeps the WebView from loading the logout URL, while the player page
        // loads normally.
        assertTrue(client.shouldOverrideUrlLoading(activity.mWebView, "http://127.0.0.1:8765/account?action=logout"));
    }

    @Test
    public void logoutClearsAccountAndCookiesAndRestartsWithoutSplash() {
        AccountUtils.setActiveAccountUrl(app, PLAYER_PAGE);
        CookieManager.getInstance().setCookie(PLAYER_PAGE, "SWID={abc}");
        // Traced: the /logout link clears the stored account and cookies, finishes this activity
        // and starts StartActivity. That intent, once built, skips the splash, loads the start URL
        // and doesn't fetch config.json again within 4 s.
        client.shouldOverrideUrlLoading(activity.mWebView, "http://127.0.0.1:8765/logout");

        assertNull(AccountUtils.getActiveAccountUrl(app));
        assertNull(CookieManager.getInstance().getCookie(PLAYER_PAGE));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());

        // Requests made so far are dropped, so find("/config.json") sees only what the new
        // StartActivity asks for.
        server.requests.clear();
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, restart).setup();
        assertEquals(View.GONE, start.get().mSplashView.getVisibility());
        assertEquals(AppConfig.getStartUrl(), loadedUrl(start.get()));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(server.find("/config.json"));
        start.close();
    }

    @Test
    public void backLeavesTheSignedInScreen() {
        // Even with history to go back to, back closes the activity instead of calling goBack.
        shadowOf(activity.mWebView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(0, shadowOf(activity.mWebView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
