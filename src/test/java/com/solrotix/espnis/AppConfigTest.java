/*
 * Checks AppConfig against config JSON served by StubServer. A valid reply is fetched one time and
 * yields three things: a start URL tagged with the device id, a list of video URLs and a rewritten
 * user agent. A reply lacking keys, or an error status, makes setup return false and leaves no
 * start URL. Each test first clears AppConfig's static state so a config loaded earlier can't leak
 * in.
 */
package com.solrotix.espnis;

import android.app.Application;
import android.provider.Settings;
import android.webkit.WebView;

import com.solrotix.espnis.support.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String configUrl = app.getString(R.string.content_gate_configuration_url);
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        StubServer.resetAppConfig();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        server = StubServer.start(app);
    }

    @After
    public void tearDown() {
    }

    @Test
    public void configTagsTheStartUrlAndIsFetchedOnce() {
        // The start URL already has a query, so the device id is appended as &vid=device-7, and
        // the number 5 in videoBaseURLs comes back as the string "5".
        server.reply("/config.json", 200, "{\"startUrl\": \"http://127.0.0.1:8765/start.html?lang=pt\","
                + " \"player_page_url_beginning\": \"p\", \"ua_addition\": \" Add/1\", \"videoBaseURLs\": [\"v\", 5]}");
        assertTrue(AppConfig.setupConfiguration(app, configUrl));
        assertTrue(AppConfig.setupConfiguration(app, configUrl));

        assertEquals(1, server.requests.size());
        assertEquals("http://127.0.0.1:8765/start.html?lang=pt&vid=device-7", AppConfig.getStartUrl());
        assertEquals(Arrays.asList("v", "5"), AppConfig.getVideoStartUrls());
        // Optional keys left out.
        assertFalse(AppConfig.isCrashlyticsEnabled());
        assertEquals("", AppConfig.getEvaBaseApiUrl());

        WebView webView = new WebView(app);
        webView.getSettings().setUserAgentString("Agent/1.2.3 (Android 10; 5)");
        // Traced: the digits 1, 2 and 3 in the agent become 4 (1.2.3 to 4.4.4, 10 to 40) while 5
        // stays, and ua_addition is added at the end.
        assertEquals("Agent/4.4.4 (Android 40; 5) Add/1", AppConfig.getUserAgentString(webView));
    }

    @Test
    public void missingRequiredKeyOrFailingStatusGivesFalseAndNoStartUrl() {
        // This reply lacks player_page_url_beginning and videoBaseURLs.
        server.reply("/config.json", 200, "{\"startUrl\": \"http://127.0.0.1:8765/start.html\", \"ua_addition\": \"\"}");
        assertFalse(AppConfig.setupConfiguration(app, configUrl));
        assertNull(AppConfig.getStartUrl());

        server.reply("/config.json", 500, "{}");
        assertFalse(AppConfig.setupConfiguration(app, configUrl));
        assertNull(AppConfig.getStartUrl());
    }
}
