package com.elviza.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import com.elviza.android.sdk.adslot.AdSlotManager;
import com.elviza.android.sdk.adslot.DfpAdSlot;
import com.elviza.android.sdk.adslot.ElvizaAdSlot;
import com.elviza.android.sdk.domain.BannerAdUnit;
import com.elviza.android.sdk.domain.CustomTargetingEntry;
import com.elviza.android.sdk.model.ElvizaViewInjector;
import com.elviza.android.sdk.model.InjectorProperties;
import com.elviza.android.sdk.model.prebid.BannerAdFactory;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ViewInjectorTest {

    private LinearLayout parent;
    private ElvizaViewInjector injector;

    @Before
    public void setUp() throws Exception {
        Activity activity = TestSupport.activity();
        parent = TestSupport.content(activity);
        injector = new ElvizaViewInjector(TestSupport.model(activity));
    }

    /** Waits until the listener has put the loaded PublisherAdView in the parent. */
    private void assertLoaded(String adUnit, List<AdSize> sizes, String targeting) {
        // This waits for exactly one child, and it must be the ad view rather than the SDK's
        // fallback view.
        TestSupport.waitFor(() -> parent.getChildCount() == 1 && parent.getChildAt(0) instanceof PublisherAdView);
        PublisherAdView view = (PublisherAdView) parent.getChildAt(0);
        assertEquals(adUnit, view.getAdUnitId());
        // Sizes are compared as sets, so their order does not matter.
        assertEquals(new HashSet<>(sizes), new HashSet<>(Arrays.asList(view.getAdSizes())));
        String load = TestSupport.loads().get(0);
        // The load line is the assertion message, so a failure shows what was actually requested.
        assertTrue(load, load.startsWith("loadAd adUnit=" + adUnit) && load.contains("targeting=" + targeting));
    }

    private static List<CustomTargetingEntry> targets() {
        return Collections.singletonList(new CustomTargetingEntry("section", "news"));
    }

    @Test
    public void placementNameLoadsThePlacementsAdUnit() {
        injector.injectBannerAd(parent, "home", "home", targets());
        assertLoaded("/1234/home", Arrays.asList(new AdSize(300, 250), new AdSize(320, 50)), "{section=news}");
    }

    @Test
    public void elvizaSlotTakesTagSizesAndRefreshFromItsPlacement() {
        ElvizaAdSlot slot = new ElvizaAdSlot.Builder().setElvizaPlacementId("list").addCustomTarget("k", "v").build();
        injector.injectBannerAd(parent, slot);
        assertLoaded("/1234/list", Collections.singletonList(new AdSize(320, 50)), "{k=v}");
        // The refresh time comes from the "list" placement and is given in milliseconds.
        assertEquals(50000, slot.getAutoRefreshMS());
    }

    @Test
    public void elvizaSlotOfAnUnknownPlacementInjectsNothing() {
        final AtomicReference<Throwable> uncaught = new AtomicReference<>();
        // This catches exceptions thrown on SDK threads that set no handler of their own. The
        // finally block removes it so it cannot catch errors of later tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.set(e));
        try {
            injector.injectBannerAd(parent, new ElvizaAdSlot.Builder().setElvizaPlacementId("missing").build());
            // Nothing appears when this works, so the test waits a fixed 300 ms instead of waiting
            // on a condition.
            TestSupport.idleFor(300);
            assertNull(uncaught.get());
            assertEquals(0, parent.getChildCount());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void byDfpLoadsTheGivenAdUnitAndSize() {
        // The size string "300x250" becomes a single AdSize(300, 250).
        injector.injectBannerAdByDfp(parent, "home", "/1234/direct", "300x250", targets());
        assertLoaded("/1234/direct", Collections.singletonList(new AdSize(300, 250)), "{section=news}");
    }

    @Test
    public void dfpSlotLoadsAndPausesResumesAndDestroys() {
        DfpAdSlot slot = new DfpAdSlot.Builder().setDfpPlacementId("/1234/dfp").addSize(320, 50).build();
        injector.injectBannerAd(parent, new InjectorProperties.Builder().setAutoRefreshSeconds(45).build(), slot);
        // No custom targets print as "{}", the form of an empty map.
        assertLoaded("/1234/dfp", Collections.singletonList(new AdSize(320, 50)), "{}");
        // 45 seconds of auto refresh becomes 45000 ms.
        assertEquals(45000, slot.getAutoRefreshMS());

        // a second fetcher for the slot replaces the first, which stops
        AdSlotManager.getInstance().createFetcher(slot,
                (BannerAdUnit) new BannerAdFactory().createAd("/1234/dfp", slot.getSizes(), 50));
        // Exactly one thread is left with this slot's name, so the fetcher that was replaced has
        // ended.
        TestSupport.waitFor(() -> TestSupport.threads("DemandFetcher " + slot.getAdSlotId(), Collections.emptySet()).size() == 1);
        // More than two loads show that the new fetcher is loading before pause is tested.
        TestSupport.waitFor(() -> TestSupport.loads().size() > 2);
        TestSupport.assertPauseStopsLoadsAndResumeRestarts(injector::pauseAd, injector::resumeAd);

        injector.destroyAd();
        // destroyAd takes the ad view out of the parent.
        assertEquals(0, parent.getChildCount());
    }
}
