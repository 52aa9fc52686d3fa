package com.elviza.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.elviza.android.sdk.model.ElvizaAdModel;
import com.elviza.android.sdk.model.domain.AdPlacement;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Runs ExampleActivity under Robolectric (mvn -Pexample test) against example/fsdata.json served
 * on 127.0.0.1, and prints what the SDK did. An example, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        final byte[] fsdata = Files.readAllBytes(Paths.get("example/fsdata.json"));
        // Binds the loopback address only. If port 18780 is taken, create throws and the run
        // stops.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18780), 0);
        server.createContext("/fsdata.json", exchange -> {
            // The exact body length is sent up front. A length of 0, as an empty file would give,
            // switches the response to chunked mode.
            exchange.sendResponseHeaders(200, fsdata.length);
            exchange.getResponseBody().write(fsdata);
            exchange.close();
        });
        server.start();

        // setup() takes the Activity through onCreate, onStart and onResume, so the banner
        // injection has already begun.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();
        // The loop waits up to 20 s for the banner view to become the layout's first child.
        long end = System.currentTimeMillis() + 20000;
        while (!(activity.getLayout().getChildAt(0) instanceof PublisherAdView) && System.currentTimeMillis() < end) {
            // Idling the main looper runs the main-thread tasks posted by the SDK's threads.
            // Without it the view never arrives.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        for (AdPlacement p : ElvizaAdModel.getInstance(activity).getPlacements().values()) {
            // A null adRefreshRate means the placement sets none, so the refresh falls back to the
            // fsdata-wide value.
            System.out.println("placement " + p.getName() + ": tag " + p.getTag() + ", sizes " + p.getSizes()
                    + ", refresh " + (p.getAdRefreshRate() == null ? "from the fsdata" : p.getAdRefreshRate() + " s"));
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PublisherAdView")) {
            System.out.println("PublisherAdView " + item.msg);
        }
        printLayout("layout holds:", activity);
        // This runs onPause, onStop and onDestroy, which call pauseAd and then destroyAd.
        controller.pause().stop().destroy();
        printLayout("after onDestroy the layout holds:", activity);
        server.stop(0);
    }

    private static void printLayout(String title, ExampleActivity activity) {
        System.out.println(title + " " + activity.getLayout().getChildCount() + " view(s)");
        for (int i = 0; i < activity.getLayout().getChildCount(); i++) {
            View child = activity.getLayout().getChildAt(i);
            String unit = child instanceof PublisherAdView ? " for ad unit " + ((PublisherAdView) child).getAdUnitId() : "";
            System.out.println("  " + child.getClass().getSimpleName() + unit);
        }
    }
}
