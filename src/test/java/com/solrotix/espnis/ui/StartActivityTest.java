/*
 * Runs StartActivity under Robolectric against a StubServer that can be held to delay the config
 * download. The tests cover the splash, the start page load, the config-failure and no-internet
 * dialogs, and the hand-off to AuthenticatedActivity. They wait for the config by polling
 * CrashUtils.isEnabled, which setUp turns off first, and advance the main looper 3 s to get past
 * the splash. A stored account URL decides whether the start page loads or AuthenticatedActivity
 * starts, and the ANDROID_ID set in setUp comes back as the vid parameter.
 */
package com.solrotix.espnis.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.solrotix.espnis.R;
import com.solrotix.espnis.support.StubServer;
import com.solrotix.espnis.utils.AccountUtils;
import com.solrotix.espnis.utils.AssetUtils;
import com.solrotix.espnis.utils.CrashUtils;
import com.solrotix.espnis.web.MarketingWebChromeClient;
import com.solrotix.espnis.web.MarketingWebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * The start page expected once the config is in; its vid is the ANDROID_ID set in setUp.
     */
    static final String START_URL = "http://127.0.0.1:8765/start.html?vid=device-7";
    /**
     * A player page URL: loading it right after an OAuth URL hands off to AuthenticatedActivity,
     * and as a stored account it is resumed.
     */
    static final String PLAYER_PAGE = "http://127.0.0.1:8765/player.html?account=1";

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ActivityController<StartActivity> controller;

    @Before
    public void setUp() throws Exception {
        StubServer.resetAppConfig();
        // Crash reporting starts off so awaitConfig can tell when the config has switched it on.
        CrashUtils.initialize(app, false);
        // The device id every test expects as the vid parameter.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        server = StubServer.start(app);
    }

    @After
    public void tearDown() {
        // Releasing covers tests that held the server; closing assumes every test called start.
        server.release();
        controller.close();
    }

    private StartActivity start() {
        controller = Robolectric.buildActivity(StartActivity.class).setup();
        return controller.get();
    }

    /** The config is in once loadWebView has run on the main thread (the config enables crash reporting). */
    private static void awaitConfig() {
        StubServer.await(CrashUtils::isEnabled);
    }

    private static void passSplash() {
        // Three seconds of main-looper time, enough in these tests for the splash to fade to alpha
        // 0.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    static String loadedUrl(BaseWebViewActivity activity) {
        // Package-visible and typed on BaseWebViewActivity so other tests can share it;
        // javascript: loads count as the last URL too.
        return shadowOf(activity.mWebView).getLastLoadedUrl();
    }

    private static Intent nextStarted(StartActivity activity) {
        // Each call takes one started intent off the queue, so a second call returns null if only
        // one was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void splashShowsWhileConfigLoadsThenStartPageWithScript() {
        StartActivity activity = start();
        awaitConfig();
        // Before the splash time passes, the splash is fully opaque while the start page is
        // already loading behind it.
        assertEquals(View.VISIBLE, activity.mSplashView.getVisibility());
        assertEquals(1f, activity.mSplashView.getAlpha(), 0f);
        assertEquals(START_URL, loadedUrl(activity));
        assertTrue(activity.mWebView.getSettings().getUserAgentString().endsWith(" EspnisStub/1.0"));

        passSplash();
        assertEquals(0f, activity.mSplashView.getAlpha(), 0f);

        WebView webView = activity.mWebView;
        // Finishing the start page makes the client load the WebAlterations.js asset as a
        // javascript: URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, START_URL);
        assertEquals("javascript:" + AssetUtils.getAssetContents(app, "WebAlterations.js"), loadedUrl(activity));
    }

    @Test
    public void failedConfigShowsDialogWhoseOkClosesTheScreen() {
        // The config request fails with 500; the dialog appears asynchronously, so the test waits
        // for it.
        server.reply("/config.json", 500, "{}");
        StartActivity activity = start();
        StubServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.download_config_failed), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsNoInternetOnEveryResume() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // No active network counts as offline; the dialog must reappear on every resume, even
        // after being dismissed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.no_internet_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void signInHandsThePlayerPageToAuthenticatedActivity() {
        StartActivity activity = start();
        awaitConfig();
        WebView webView = activity.mWebView;
        MarketingWebViewClient client = (MarketingWebViewClient) shadowOf(webView).getWebViewClient();

        // The OAuth login URL loads normally; the player page right after it is taken over, starts
        // AuthenticatedActivity with vid appended and stores the page as the active account.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:8765/login?oauth_consumer_key=k"));
        assertTrue(client.shouldOverrideUrlLoading(webView, PLAYER_PAGE));

        Intent next = nextStarted(activity);
        assertEquals(AuthenticatedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PLAYER_PAGE + "&vid=device-7", next.getStringExtra(AuthenticatedActivity.EXTRA_WEB_VIEW_URL));
        assertEquals(PLAYER_PAGE, AccountUtils.getActiveAccountUrl(app));

        // A link that opens a new window loads in the same WebView.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://127.0.0.1:8765/help.html"));
        MarketingWebChromeClient chrome = (MarketingWebChromeClient) shadowOf(webView).getWebChromeClient();
        // The new-window request is refused, and the hit-test link is loaded in the existing
        // WebView.
        assertFalse(chrome.onCreateWindow(webView, false, true, null));
        assertEquals("http://127.0.0.1:8765/help.html", loadedUrl(activity));
    }

    @Test
    public void playerPageLoadsNormallyUnlessRightAfterOAuth() {
        StartActivity activity = start();
        awaitConfig();
        WebView webView = activity.mWebView;
        MarketingWebViewClient client = (MarketingWebViewClient) shadowOf(webView).getWebViewClient();

        // Only the first player page load after an OAuth URL is taken over; before it and after it
        // the page loads normally, so exactly one intent is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, PLAYER_PAGE));
        client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:8765/login?oauth_consumer_key=k");
        assertTrue(client.shouldOverrideUrlLoading(webView, PLAYER_PAGE));
        assertFalse(client.shouldOverrideUrlLoading(webView, PLAYER_PAGE));
        nextStarted(activity);
        assertNull(nextStarted(activity));
    }

    @Test
    public void returningUserGoesFromSplashToAuthenticatedActivity() {
        AccountUtils.setActiveAccountUrl(app, PLAYER_PAGE);
        StartActivity activity = start();
        awaitConfig();
        // A returning user starts nothing while the splash shows; once it passes
        // AuthenticatedActivity starts and the start page never loads.
        assertNull(nextStarted(activity));

        passSplash();
        assertEquals(PLAYER_PAGE + "&vid=device-7", nextStarted(activity).getStringExtra(AuthenticatedActivity.EXTRA_WEB_VIEW_URL));
        assertNull(loadedUrl(activity));
    }

    @Test
    public void splashBeforeConfigFadesThenStartsTheStoredAccount() {
        AccountUtils.setActiveAccountUrl(app, PLAYER_PAGE);
        // Holding the server delays the config: the splash still fades, but nothing starts until
        // the config arrives.
        server.hold();
        StartActivity activity = start();
        passSplash();
        assertEquals(0f, activity.mSplashView.getAlpha(), 0f);
        assertNull(nextStarted(activity));

        server.release();
        awaitConfig();
        assertEquals(AuthenticatedActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void storedAccountOffThePlayerPageIsNotResumedAndTheStartPageLoads() {
        // A stored account that is not on the player page is not resumed; the start page loads
        // instead.
        AccountUtils.setActiveAccountUrl(app, "http://127.0.0.1:8765/elsewhere.html");
        StartActivity activity = start();
        awaitConfig();
        passSplash();
        assertNull(nextStarted(activity));
        assertEquals(START_URL, loadedUrl(activity));
        assertEquals(0f, activity.mSplashView.getAlpha(), 0f);
    }

    @Test
    public void splashBeforeConfigWithAStoredAccountOffThePlayerPageLoadsTheStartPage() {
        AccountUtils.setActiveAccountUrl(app, "http://127.0.0.1:8765/elsewhere.html");
        server.hold();
        StartActivity activity = start();
        passSplash();
        server.release();
        awaitConfig();
        assertNull(nextStarted(activity));
        assertEquals(START_URL, loadedUrl(activity));
    }

    @Test
    public void leavingDuringTheDownloadDownloadsAgainOnReturn() {
        // Pausing and resuming while the download is held must not strand the screen: the config
        // still arrives and the start page loads.
        server.hold();
        StartActivity activity = start();
        controller.pause().resume();
        server.release();
        awaitConfig();
        passSplash();
        assertEquals(START_URL, loadedUrl(activity));
        assertEquals(0f, activity.mSplashView.getAlpha(), 0f);
    }

    @Test
    public void backWalksTheWebViewHistory() {
        StartActivity activity = start();
        // With history to go back to, back calls goBack once and the activity stays open.
        shadowOf(activity.mWebView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.mWebView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void phoneRotationReinflatesAroundTheSameWebView() {
        StartActivity activity = start();
        WebView webView = activity.mWebView;
        View holder = activity.findViewById(R.id.webViewHolder);

        // On a phone, rotation keeps the same activity and WebView but inflates a new holder,
        // moves the WebView into it and shows the splash view again.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertSame(activity, controller.get());
        assertSame(webView, activity.mWebView);
        assertNotSame(holder, activity.findViewById(R.id.webViewHolder));
        assertSame(activity.findViewById(R.id.webViewHolder), webView.getParent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashView).getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletRotationKeepsTheLayout() {
        StartActivity activity = start();
        View holder = activity.findViewById(R.id.webViewHolder);

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertSame(holder, activity.findViewById(R.id.webViewHolder));
    }
}
