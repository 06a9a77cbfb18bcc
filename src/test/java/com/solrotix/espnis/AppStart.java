/*
 * Launches the app's own launcher activity against the files of stubs/server and prints a text
 * description of the screen whenever it changes. A python3 http.server process serves those files
 * on the host and port of the configuration URL. The run waits until that port accepts
 * connections, sets the device id and network, builds the activity named by the manifest's launch
 * intent, then steps time for six seconds. The server process is destroyed in finally, even when a
 * step throws.
 */
package com.solrotix.espnis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solrotix.espnis.support.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.Socket;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, under Robolectric (its host here): serves the stand-in server
 * files of stubs/server on 127.0.0.1, starts the manifest's launcher activity and prints what the
 * screen holds at each step. It is the README's start command, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri config = Uri.parse(app.getString(R.string.content_gate_configuration_url));
        Process server = new ProcessBuilder("python3", "-m", "http.server", String.valueOf(config.getPort()),
                "--bind", config.getHost(), "--directory", "stubs/server").inheritIO().start();
        try {
            // Up to 51 connection attempts 100 ms apart, about five seconds; the IOException from
            // the last one is rethrown, so a server that never comes up fails the run.
            for (int tries = 0; ; tries++) {
                try (Socket socket = new Socket(config.getHost(), config.getPort())) {
                    break;
                } catch (java.io.IOException e) {
                    if (tries == 50) {
                        throw e;
                    }
                    Thread.sleep(100);
                }
            }
            // A device has an id and Android's network stack, which Robolectric leaves out.
            StubServer.androidNetwork(app);
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b8c3d9a1e4f60");
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The launch intent names the activity only by class name, so the class is loaded by
            // name before Robolectric builds it; setup() takes it through create, start and
            // resume.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            String shown = "";
            // Takes 61 snapshots, at 0, 100 and so on up to 6000 ms; a line is printed only when
            // the description differs from the last one printed.
            for (int ms = 0; ms <= 6000; ms += 100) {
                String screen = describe(activity);
                if (!screen.equals(shown)) {
                    System.out.println("[" + ms + " ms] " + screen);
                    shown = screen;
                }
                // Sleeping in real time lets the server and network threads progress, and idling
                // the main looper by the same 100 ms runs the app's posted work and timers.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        } finally {
            server.destroy();
        }
    }

    private static String describe(Activity activity) {
        StringBuilder screen = new StringBuilder(activity.getClass().getSimpleName());
        View splash = activity.findViewById(R.id.splashView);
        // The splash counts as gone when it is hidden or faded to zero alpha.
        boolean splashShown = splash.getVisibility() == View.VISIBLE && splash.getAlpha() > 0;
        screen.append(splashShown ? "\n  splash shown" : "\n  splash gone");
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.webViewHolder)).getChildAt(0);
        screen.append("\n  WebView URL: ").append(shadowOf(webView).getLastLoadedUrl())
                .append("\n  user agent: ").append(webView.getSettings().getUserAgentString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append("\n  dialog: ").append(shadowOf(dialog).getMessage());
        }
        // peekNextStartedActivity doesn't consume the intent, so a started activity keeps
        // appearing in each later snapshot.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            screen.append("\n  started: ").append(next.getComponent().getShortClassName()).append(' ').append(next.getExtras());
        }
        return screen.toString();
    }
}
