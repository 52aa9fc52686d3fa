package com.elviza.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elviza.android.sdk.adslot.AdSlot;
import com.elviza.android.sdk.adslot.DfpAdSlot;
import com.elviza.android.sdk.adslot.DfpInterstitialAdSlot;
import com.elviza.android.sdk.adslot.ElvizaAdSlot;
import com.elviza.android.sdk.adslot.ElvizaInterstitialAdSlot;
import com.elviza.android.sdk.adslot.InterstitialAdSlot;
import com.elviza.android.sdk.domain.CustomTargetingEntry;
import com.elviza.android.sdk.domain.DemandFetcher;
import com.elviza.android.sdk.model.ElvizaAdModel;
import com.elviza.android.sdk.model.InjectorProperties;
import com.elviza.android.sdk.model.TargetingModel;
import com.elviza.android.sdk.sync.util.DataLookup;
import com.elviza.android.sdk.sync.util.SafeData;
import com.elviza.common.LogUtil;
import com.google.android.gms.ads.AdSize;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static String describe(String placementId, List<AdSize> sizes, List<CustomTargetingEntry> targets) {
        // Only the first custom target is described, so the list must not be empty.
        CustomTargetingEntry target = targets.get(0);
        return placementId + " " + sizes + " " + target.getKey() + "=" + target.getValue();
    }

    private static String describe(AdSlot slot) {
        return describe(slot.getPlacementId(), slot.getSizes(), slot.getCustomTargets()) + " " + slot.getAutoRefreshMS();
    }

    private static String describe(InterstitialAdSlot slot) {
        return describe(slot.getPlacementId(), slot.getSizes(), slot.getCustomTargets());
    }

    @Test
    public void slotBuildersKeepTheirSettingsWithAThirtySecondFloor() {
        // 5 s is raised to the 30 s floor, so the slot reports 30000 ms.
        assertEquals("/1/a [320x50] k=v 30000", describe(new DfpAdSlot.Builder().setDfpPlacementId("/1/a")
                .addSize(320, 50).addCustomTarget("k", "v").setAutoRefreshSeconds(5).build()));
        // 45000 ms is above the floor and is kept as given.
        assertEquals("e [300x250] k=v 45000", describe(new ElvizaAdSlot.Builder().setElvizaPlacementId("e")
                .addSize(300, 250).addCustomTarget("k", "v").setAutoRefreshMS(45000).build()));
        // Interstitial slots have no refresh, so none is described.
        assertEquals("/1/i [320x480] k=v", describe(new DfpInterstitialAdSlot.Builder().setDfpPlacementId("/1/i")
                .addSize(320, 480).addCustomTarget("k", "v").build()));
        assertEquals("ei [320x480] k=v", describe(new ElvizaInterstitialAdSlot.Builder().setElvizaPlacementId("ei")
                .addSize(320, 480).addCustomTarget("k", "v").build()));
    }

    @Test
    public void refreshComesFromLocalThenPlacementThenFsdataThenDefault() throws Exception {
        ElvizaAdModel model = TestSupport.model(TestSupport.activity());
        // A local property comes first: "40" becomes 40000 ms.
        assertEquals(40000, DataLookup.grabAutoRefreshMS(model, model.getPlacements().get("home"), "home.listInjectAutoRefresh"));
        // Without that property, the placement's 60 s gives 60000.
        assertEquals(60000, DataLookup.grabAutoRefreshMS(model, model.getPlacements().get("home"), "none"));
        // "list" has no rate of its own, so the fsdata's 50000 applies.
        assertEquals(50000, DataLookup.grabAutoRefreshMS(model, model.getPlacements().get("list"), "none"));
        // Injector properties with 20 s give 20000.
        assertEquals(20000, DataLookup.grabAutoRefreshMS(model, model.getPlacements().get("home"),
                new InjectorProperties.Builder().setAutoRefreshSeconds(20).build()));
        // Only prebidAutoRefreshMS is replaced. The placements stay, because the update has no
        // "placements" key.
        model.updateFsData(JsonParser.parseString("{\"prebidAutoRefreshMS\": 0}").getAsJsonObject());
        // An fsdata value of 0 leads to 15000 ms.
        assertEquals(15000, DataLookup.grabAutoRefreshMS(model, model.getPlacements().get("list"), "none"));
    }

    @Test
    public void refreshIsClampedToFifteenSecondsUpToAnHour() {
        // 5000 is raised to 15000, 7200000 is capped at 3600000, and 30000 lies within the range
        // and is kept.
        assertEquals(15000, SafeData.checkAutoRefresh(5000));
        assertEquals(30000, SafeData.checkAutoRefresh(30000));
        assertEquals(3600000, SafeData.checkAutoRefresh(7200000));
    }

    @Test
    public void fetcherRunsAtOnceThenEachPeriodAndSkipsWhilePaused() throws Exception {
        final AtomicInteger auctions = new AtomicInteger();
        DemandFetcher fetcher = new DemandFetcher(new DfpAdSlot.Builder().build());
        // At 200 ms: the first auction fires at once, the next at 200, a pause spanning 400 and
        // 600 skips both, and after resuming the next comes at 800.
        fetcher.setPeriodMillis(200);
        fetcher.setListener(auctionId -> auctions.incrementAndGet());
        fetcher.start();
        // The second start is ignored, so only one thread runs auctions.
        fetcher.start();
        Thread.sleep(100);
        assertEquals(1, auctions.get());
        Thread.sleep(200);
        assertEquals(2, auctions.get());

        fetcher.setPause(true);
        Thread.sleep(400);
        assertEquals(2, auctions.get());
        fetcher.setPause(false);
        Thread.sleep(200);
        assertEquals(3, auctions.get());
    }

    @Test
    public void fsLoggingFollowsThePropertyAndSetFsActive() throws Exception {
        TestSupport.model(TestSupport.activity());
        // "on" is logged because the fsdata properties leave fs logging active.
        LogUtil.dFS("on");
        LogUtil.setFsActive(false);
        LogUtil.dFS("off");
        // d logs whatever setFsActive says, and only dFS is affected by it.
        LogUtil.d("plain");
        assertEquals(Arrays.asList("on", "plain"), Arrays.asList(ShadowLog.getLogsForTag("FS-Mobile").stream()
                .map(l -> l.msg).filter(m -> m.equals("on") || m.equals("off") || m.equals("plain")).toArray()));
        assertEquals("FS-Mobile-Banner", LogUtil.getTagWithBase("Banner"));
        assertEquals("FS-Mobile", LogUtil.getTagWithBase(""));
        // Android log tags are limited to 23 characters, so long bases must not exceed it.
        assertTrue(LogUtil.getTagWithBase("ABCDEFGHIJKLMN").length() <= 23);
    }

    @Test
    public void targetingKeepsNumberedPropertiesAndDemandKeywords() throws Exception {
        TestSupport.model(TestSupport.activity());
        // The numbered properties under KW come back as a list, in order.
        assertEquals(Arrays.asList("a", "b"), TargetingModel.getInstance().getProperties("KW"));
        // The demand keyword list is static, so entries persist for the whole process.
        TargetingModel.addInjectableDemandKeyword("age", "30");
        CustomTargetingEntry entry = TargetingModel.getInjectableDemandKeywords().get(0);
        assertEquals("age=30", entry.getKey() + "=" + entry.getValue());
    }
}
