package com.elviza.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.elviza.android.sdk.model.ElvizaInteraction;
import com.elviza.android.sdk.view.ElvizaAutoBannerAd;
import com.elviza.android.sdk.view.ElvizaBannerAd;
import com.elviza.android.sdk.view.ElvizaBannerAdI;
import com.elviza.android.sdk.view.ElvizaBannerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private Activity activity;
    private LinearLayout parent;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.activity();
        parent = TestSupport.content(activity);
    }

    private static String shownData(ElvizaBannerView view) {
        // getLastLoadData is null until the view has loaded its first data.
        return shadowOf(view).getLastLoadData() == null ? null : shadowOf(view).getLastLoadData().data;
    }

    private PublisherAdView loadedIn(final LinearLayout banner) {
        TestSupport.waitFor(() -> banner.getChildAt(0) instanceof PublisherAdView);
        return (PublisherAdView) banner.getChildAt(0);
    }

    private ElvizaBannerAd bannerAd() {
        ElvizaBannerAd banner = new ElvizaBannerAd(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adSize, "300x250,320x50,300")
                .addAttribute(R.attr.adUnitId, "/1234/home")
                .addAttribute(android.R.attr.id, "@id/bannerAdContext")
                .build());
        parent.addView(banner);
        return banner;
    }

    @Test
    public void bannerAdLoadsEverySizeOfItsAttributes() {
        ElvizaBannerAd banner = bannerAd();
        banner.loadAd(new PublisherAdRequest.Builder().addCustomTargeting("k", "v").build());

        PublisherAdView gam = loadedIn(banner);
        // the view's id name is the prefix of its refresh property
        assertEquals("bannerAdContext", banner.getTag());
        assertEquals("/1234/home", gam.getAdUnitId());
        assertEquals(new HashSet<>(Arrays.asList(new AdSize(300, 250), new AdSize(320, 50))),
                new HashSet<>(Arrays.asList(gam.getAdSizes())));
        assertTrue(TestSupport.loads().get(0).contains("targeting={k=v}"));
    }

    @Test
    public void bannerAdWithoutIdLoadsAgainAndStopsItsAuctionsAtDestroy() {
        // This is a snapshot, so fetcher threads left by earlier tests are not counted.
        Set<Thread> before = TestSupport.threads("DemandFetcher", Collections.emptySet());
        ElvizaBannerAd banner = new ElvizaBannerAd(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adSize, "320x50").addAttribute(R.attr.adUnitId, "/1234/home").build());
        parent.addView(banner);
        banner.loadAd(new PublisherAdRequest.Builder().build());
        // A second loadAd must not start a second fetcher, as the check for a single thread shows.
        banner.loadAd(new PublisherAdRequest.Builder().build());

        assertEquals("/1234/home", loadedIn(banner).getAdUnitId());
        TestSupport.waitFor(() -> TestSupport.threads("DemandFetcher", before).size() == 1);
        banner.destroy();
        TestSupport.waitFor(() -> TestSupport.threads("DemandFetcher", before).isEmpty());
    }

    @Test
    public void adEventsSwapTheViewsAndReachTheCallersListener() {
        // This is loaded before the banner exists. The click-support page is what onAdOpened
        // shows.
        new ElvizaInteraction.Builder().addClickSupportOption("<p>thanks</p>").load();
        ElvizaBannerAd banner = bannerAd();
        final List<String> events = new ArrayList<>();
        banner.setAdListener(new AdListener() {
            public void onAdClosed() { events.add("closed"); }
            public void onAdFailedToLoad(int errorCode) { events.add("failed" + errorCode); }
            public void onAdLeftApplication() { events.add("left"); }
            public void onAdOpened() { events.add("opened"); }
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdClicked() { events.add("clicked"); }
            public void onAdImpression() { events.add("impression"); }
        });
        banner.loadAd(new PublisherAdRequest.Builder().build());
        PublisherAdView gam = loadedIn(banner);
        // the ad service answers the listener that the SDK gave the ad view
        AdListener service = gam.getAdListener();

        service.onAdFailedToLoad(3);
        View fs = banner.getChildAt(0);
        assertTrue(fs instanceof ElvizaBannerView);
        service.onAdLoaded();
        assertEquals(gam, banner.getChildAt(0));
        service.onAdClicked();
        assertEquals(fs, banner.getChildAt(0));
        service.onAdLoaded();
        service.onAdLeftApplication();
        // After a click, a later load and leaving the application keep the banner view shown.
        assertEquals(fs, banner.getChildAt(0));
        service.onAdOpened();
        assertEquals("<p>thanks</p>", shownData((ElvizaBannerView) fs));
        service.onAdImpression();
        service.onAdClosed();
        // The first "loaded" comes from the stub answering loadAd itself. The other eight events
        // are the calls above, each forwarded once and in order.
        assertEquals(Arrays.asList("loaded", "failed3", "loaded", "clicked", "loaded", "left", "opened",
                "impression", "closed"), events);
    }

    @Test
    public void bannerViewShowsTheInteractionOptions() {
        new ElvizaInteraction.Builder().addDisplayOption("<p>memo</p>").addClickSupportOption("<p>thanks</p>").load();
        final ElvizaBannerView view = new ElvizaBannerView(activity);
        parent.addView(view);
        TestSupport.waitFor(() -> "<p>memo</p>".equals(shownData(view)));
        view.chooseThankYou();
        assertEquals("<p>thanks</p>", shownData(view));

        // An interaction with no options makes the memo an empty HTML page.
        new ElvizaInteraction.Builder().load();
        view.chooseMemo();
        // The page is set by the view's worker thread, so the test waits for it.
        TestSupport.waitFor(() -> "<html><body></body></html>".equals(shownData(view)));
    }

    @Test
    public void bannerViewWorkerEndsWithItsActivity() {
        Set<Thread> before = TestSupport.threads("BannerView", Collections.emptySet());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        ElvizaBannerView view = new ElvizaBannerView(controller.get());
        // The 50 ms gives the view's worker thread time to start.
        TestSupport.idleFor(50);
        assertEquals(1, TestSupport.threads("BannerView", before).size());

        controller.pause().stop().destroy();
        // a page queued after the destroy wakes the worker
        view.chooseMemo();
        TestSupport.waitFor(() -> TestSupport.threads("BannerView", before).isEmpty());
    }

    @Test
    public void autoBannerAdSendsItsCustomTargetsAndStopsAtDestroy() {
        Set<Thread> before = TestSupport.threads("DemandFetcher", Collections.emptySet());
        ElvizaAutoBannerAd banner = new ElvizaAutoBannerAd(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adSizeAuto, "320x50")
                .addAttribute(R.attr.adUnitIdAuto, "/1234/auto")
                .addAttribute(R.attr.customTargetsAuto, "k=v,bad,k2=v2")
                .build(), "auto");
        parent.addView(banner);

        assertEquals("/1234/auto", loadedIn(banner).getAdUnitId());
        assertTrue(TestSupport.loads().get(0).contains("targeting={k=v, k2=v2}"));
        banner.destroy();
        TestSupport.waitFor(() -> TestSupport.threads("DemandFetcher", before).isEmpty());
    }

    @Test
    public void bannerAdIShowsABannerForItsPlacement() {
        ElvizaBannerAdI banner = new ElvizaBannerAdI(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.placementI, "list")
                .addAttribute(R.attr.customTargetsI, "a=b")
                .build());
        // Here too, attaching the view starts the load.
        parent.addView(banner);

        assertEquals("/1234/list", loadedIn(banner).getAdUnitId());
        assertTrue(TestSupport.loads().get(0).contains("targeting={a=b}"));
    }
}
