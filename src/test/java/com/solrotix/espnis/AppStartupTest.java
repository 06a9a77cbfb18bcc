/*
 * Checks what the Application's onCreate does at startup: an account URL left in the file
 * playerUrlPage.txt is moved into preferences, and a second start doesn't replace it with the
 * file's new contents. It also checks AccountUtils set, has and clear, and that CrashUtils starts
 * crash reporting only when passed true, judged by the Fabric log tag.
 */
package com.solrotix.espnis;

import android.app.Application;
import android.preference.PreferenceManager;
import android.webkit.CookieSyncManager;

import com.solrotix.espnis.utils.AccountUtils;
import com.solrotix.espnis.utils.CrashUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartupTest {
    private static final String ACCOUNT_URL = "http://127.0.0.1:8765/player.html?account=1";

    private final Application app = RuntimeEnvironment.getApplication();

    /** An install upgraded from the version that kept the account URL in a file, not preferences. */
    @Before
    public void oldInstall() {
        // Clearing the default preferences makes each test start with no stored account, so only
        // the old file can supply one.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
    }

    private void writeOldAccountFile(String text) throws IOException {
        Files.write(new File(app.getFilesDir(), "playerUrlPage.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void startMovesTheOldAccountUrlIntoPreferencesOnce() throws IOException {
        // Only the first line of the file is kept; the second line does not reach the stored URL.
        writeOldAccountFile(ACCOUNT_URL + "\nsecond line");
        app.onCreate();
        assertEquals(ACCOUNT_URL, AccountUtils.getActiveAccountUrl(app));
        assertNotNull(CookieSyncManager.getInstance());

        // The file now names another account, yet after the second onCreate the stored URL is
        // still the first one.
        writeOldAccountFile("http://127.0.0.1:8765/player.html?account=2");
        app.onCreate();
        assertEquals(ACCOUNT_URL, AccountUtils.getActiveAccountUrl(app));
    }

    @Test
    public void emptyOldFileGivesNoAccountAndClearingForgetsOne() throws IOException {
        writeOldAccountFile("");
        app.onCreate();
        assertFalse(AccountUtils.hasActiveAccount(app));

        AccountUtils.setActiveAccountUrl(app, ACCOUNT_URL);
        assertTrue(AccountUtils.hasActiveAccount(app));
        AccountUtils.clearActiveAccountUrl(app);
        assertNull(AccountUtils.getActiveAccountUrl(app));
    }

    @Test
    public void crashReportingStartsOnlyWhenEnabled() {
        CrashUtils.initialize(app, false);
        // With false nothing is logged under Fabric; with true the first Fabric line names the
        // started kits.
        assertTrue(ShadowLog.getLogsForTag("Fabric").isEmpty());

        CrashUtils.initialize(app, true);
        assertEquals("Crash reporting started with kits: Crashlytics", ShadowLog.getLogsForTag("Fabric").get(0).msg);
    }
}
