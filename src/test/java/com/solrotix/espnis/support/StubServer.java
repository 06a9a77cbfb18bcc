package com.solrotix.espnis.support;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.solrotix.espnis.AppConfig;
import com.solrotix.espnis.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The files of stubs/server, served inside the tests on the address of the app's config setting.
 * It records each request, and a test may replace the answer for a path.
 */
public class StubServer {

    public static class Request {
        public final String path;
        public final String cookie;
        public final String body;

        Request(String path, String cookie, String body) {
            this.path = path;
            this.cookie = cookie;
            this.body = body;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Object[]> mReplies = new ConcurrentHashMap<>();
    private volatile CountDownLatch mGate = new CountDownLatch(0);

    private static StubServer sServer;

    /**
     * The one server of the test run, cleared for a new test. It keeps running between tests, so
     * analytics hits that the SDK still sends from an earlier test reach it too.
     */
    public static StubServer start(Context context) throws IOException {
        androidNetwork(context);
        if (sServer == null) {
            sServer = new StubServer(context);
        }
        sServer.requests.clear();
        sServer.mReplies.clear();
        sServer.release();
        return sServer;
    }

    private StubServer(Context context) throws IOException {
        Uri config = Uri.parse(context.getString(R.string.content_gate_configuration_url));
        HttpServer server = HttpServer.create(new InetSocketAddress(config.getHost(), config.getPort()), 0);
        server.createContext("/", this::handle);
        // A held request must not hold up the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /**
     * What Android gives an app and Robolectric, its host here, doesn't: the platform's HTTP stack
     * behind java.net.URL (the JDK's refuses the analytics SDK's posts), and the sticky
     * connectivity broadcast that tells the analytics SDK it is online.
     */
    public static void androidNetwork(Context context) {
        try {
            URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new com.android.okhttp.HttpHandler() : null);
        } catch (Error alreadySet) {
            // Set once for the whole JVM.
        }
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Requests wait until release(). */
    public void hold() {
        mGate = new CountDownLatch(1);
    }

    public void release() {
        mGate.countDown();
    }

    public void reply(String path, int status, String body) {
        mReplies.put(path, new Object[] {status, body});
    }

    public Request find(String pathStart) {
        for (Request request : requests) {
            if (request.path.startsWith(pathStart)) {
                return request;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            mGate.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        String path = exchange.getRequestURI().getPath();
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        in.transferTo(received);
        requests.add(new Request(path, exchange.getRequestHeaders().getFirst("Cookie"), received.toString(StandardCharsets.UTF_8)));
        Object[] reply = mReplies.get(path);
        File file = new File("stubs/server", path);
        int status = reply != null ? (Integer) reply[0] : file.isFile() || exchange.getRequestMethod().equals("POST") ? 200 : 404;
        byte[] body = reply != null ? ((String) reply[1]).getBytes(StandardCharsets.UTF_8)
                : file.isFile() ? Files.readAllBytes(file.toPath()) : String.valueOf(status).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Idles the main looper until the condition holds, while background work runs; fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** AppConfig keeps its fields across tests (one class loader): forget a loaded config. */
    public static void resetAppConfig() {
        for (String field : new String[] {"sStartUrl", "sPlayerPageUrlBeginning", "sUaAddition", "sVideoStartUrls", "sEvaBaseApiUrl"}) {
            ReflectionHelpers.setStaticField(AppConfig.class, field, null);
        }
        ReflectionHelpers.setStaticField(AppConfig.class, "sCrashlyticsEnabled", false);
    }
}
