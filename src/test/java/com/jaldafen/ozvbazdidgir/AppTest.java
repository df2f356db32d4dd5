/*
 * Abstract base for the Robolectric tests. Before each test a server process is started on a free
 * loopback port, and Configs.serverBaseUrl is pointed at it, so both the app's requests and the
 * test's post calls reach it; it is destroyed after each test. Since PostRequest delivers its
 * callbacks through the main looper, tests move forward with await, which runs that looper until a
 * condition holds. signIn combines these helpers to carry a fresh Login through to a loaded
 * GetCoins screen.
 */
package com.jaldafen.ozvbazdidgir;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.R;

/**
 * Runs each test against its own app server stand-in (stubs/server) on a free loopback port, and
 * drives the screens as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Process server;

    @Before
    public void startServer() throws Exception {
        server = startServer(false);
    }

    @After
    public void stopServer() {
        server.destroy();
    }

    Process startServer(boolean payline) throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed so the child
        // process can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The second argument is "payline" or an empty string, and the server process's error
        // output is merged into the output that is read below.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/AppServer.java",
                Integer.toString(port), payline ? "payline" : "").redirectErrorStream(true).start();
        // Blocks until the server prints its first line, so no request is sent before the process
        // has started.
        new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        Configs.serverBaseUrl = "http://127.0.0.1:" + port + "/";
        return p;
    }

    /** Runs the main looper until cond holds; the server and background tasks answer meanwhile. */
    static void await(BooleanSupplier cond) {
        // Each wait is limited to 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idle runs the tasks posted to the main looper so far, including PostRequest
            // callbacks; the short sleep gives the background threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity the app started, or null. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity the app asked for last, as the system would. */
    static <T extends Activity> T follow(Class<T> cls) {
        Intent intent = nextStarted();
        // Fails when nothing was started or when a different activity was started.
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName()))
            fail("expected " + cls.getSimpleName() + " to start, got " + intent);
        // setup runs create, start and resume, so the started screen's onResume request is already
        // under way.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Signs in through Login with this phone number and returns the page it opens. */
    static GetCoins signIn(String phone) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.btn_login).performClick();
        // Login finishes only in openPage, so this waits for the whole sign-in chain.
        await(login::isFinishing);
        GetCoins coins = follow(GetCoins.class);
        // The spinner is hidden once the channel-list callback has run, so the returned screen
        // shows a channel or the empty panel.
        await(() -> coins.ll_loading.getVisibility() != android.view.View.VISIBLE);
        return coins;
    }

    /** A request to the server as another device would send it; the JSON reply. */
    static JSONObject post(String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Arguments alternate key and value, and only values are URL-encoded: ("id", "5", "ch_id",
        // "7") gives "id=5&ch_id=7".
        for (int i = 0; i < keyValues.length; i += 2)
            form.append(i > 0 ? "&" : "").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(Configs.serverBaseUrl + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
