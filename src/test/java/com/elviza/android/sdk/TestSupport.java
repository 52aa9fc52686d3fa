package com.elviza.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elviza.android.sdk.model.ElvizaAdModel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Serves src/test/resources/fsdata.json on 127.0.0.1, as elviza_ads.properties points at it, and
 * waits for the SDK's threads while running the main looper.
 */
public final class TestSupport {

    /** Calls of /flaky.json, whose first call fails. */
    public static final AtomicInteger FLAKY_CALLS = new AtomicInteger();
    private static HttpServer server;

    private TestSupport() {
    }

    /**
     * Starts the server once per JVM, and the synchronized check keeps two callers from both
     * binding the port. Every later test reuses it, so its state lives across tests.
     */
    public static synchronized void serve() throws IOException {
        if (server != null) {
            return;
        }
        // getResourceAsStream gives null when fsdata.json is not on the test classpath, so setup
        // then fails here with a NullPointerException.
        InputStream in = TestSupport.class.getResourceAsStream("/fsdata.json");
        final byte[] fsdata = in.readAllBytes();
        // The port must match the one that elviza_ads.properties names. A backlog of 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18765), 0);
        server.createContext("/fsdata.json", ex -> reply(ex, 200, fsdata));
        // FLAKY_CALLS is never reset here, so only the first call in the whole JVM gets 500. Every
        // later call gets 200 with the same body.
        server.createContext("/flaky.json", ex -> reply(ex, FLAKY_CALLS.incrementAndGet() == 1 ? 500 : 200, fsdata));
        server.start();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** A resumed Activity whose content is an empty LinearLayout. */
    public static Activity activity() throws IOException {
        serve();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new LinearLayout(activity));
        return activity;
    }

    /** The Activity's content, the LinearLayout that activity() set. */
    public static LinearLayout content(Activity activity) {
        return (LinearLayout) activity.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
    }

    /** The model, once the fsdata has filled it. */
    public static ElvizaAdModel model(Activity activity) {
        final ElvizaAdModel model = ElvizaAdModel.getInstance(activity);
        // The model fills its placements on another thread, so this waits until at least one
        // placement is there.
        waitFor(() -> model.getPlacements().size() > 0);
        return model;
    }

    public static void waitFor(BooleanSupplier condition) {
        // The limit is 15 s of wall-clock time, after which the test fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The main looper must run between checks, or results posted to the main thread never
            // arrive.
            idleFor(10);
        }
    }

    /** Runs the main looper for the given time. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // A do-while loop idles the looper at least once, even for 0 ms. The 5 ms sleep lets
        // background threads make progress.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** After pause no ad is loaded any more; after resume loads go on. */
    public static void assertPauseStopsLoadsAndResumeRestarts(Runnable pause, Runnable resume) {
        pause.run();
        // The 100 ms lets loads queued before the pause drain. A count that then stays the same
        // for 300 ms is taken as stopped.
        idleFor(100);
        int loads = loads().size();
        idleFor(300);
        assertEquals(loads, loads().size());
        resume.run();
        waitFor(() -> loads().size() > loads);
    }

    /** The live threads whose name starts with the given one, less those of before. */
    public static Set<Thread> threads(String name, Set<Thread> before) {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matching by prefix lets "DemandFetcher" match "DemandFetcher <slot id>". Threads in
            // before are left over from earlier tests.
            if (thread.getName().startsWith(name) && thread.isAlive() && !before.contains(thread)) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /** What the PublisherAdView stand-in was asked to load, in order. */
    public static List<String> loads() {
        List<String> loads = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PublisherAdView")) {
            loads.add(item.msg);
        }
        return loads;
    }
}
