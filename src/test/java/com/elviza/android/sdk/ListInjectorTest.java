package com.elviza.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elviza.android.sdk.adslot.DfpAdSlot;
import com.elviza.android.sdk.adslot.ElvizaAdSlot;
import com.elviza.android.sdk.domain.BannerAdUnit;
import com.elviza.android.sdk.domain.ContentItem;
import com.elviza.android.sdk.model.ElvizaRecyclerViewInjector;
import com.elviza.android.sdk.model.ListInjectorProperties;
import com.elviza.android.sdk.widget.holder.ElvizaAdViewHolder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ListInjectorTest {

    private LinearLayout parent;
    private ElvizaRecyclerViewInjector injector;

    @Before
    public void setUp() throws Exception {
        Activity activity = TestSupport.activity();
        parent = TestSupport.content(activity);
        // The model comes from TestSupport, which has already loaded the served fsdata.
        injector = new ElvizaRecyclerViewInjector(TestSupport.model(activity));
    }

    /**
     * Each item is a distinct anonymous object, so no two items compare equal.
     */
    private static List<ContentItem> items(int count) {
        List<ContentItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(new ContentItem() {
            });
        }
        return items;
    }

    /** 'a' for each ad, 'i' for each item. */
    private String pattern(List<ContentItem> list) {
        StringBuilder pattern = new StringBuilder();
        for (ContentItem item : list) {
            // View type 1 marks an ad. Type 0 is an app item, for which getViewHolder returns
            // null.
            pattern.append(injector.getItemViewType(item) == 1 ? 'a' : 'i');
        }
        return pattern.toString();
    }

    @Test
    public void adsArePlacedByOffsetLeadingAndTrailing() {
        // With null properties, the "home" placement's settings apply. For 7 items that means a
        // leading ad, one ad after every three items, and a trailing ad: "aiiiaiiiaia".
        List<ContentItem> list = injector.injectBannerAd(items(7), null,
                new ElvizaAdSlot.Builder().setElvizaPlacementId("home").build());
        assertEquals("aiiiaiiiaia", pattern(list));
        BannerAdUnit ad = (BannerAdUnit) list.get(0);
        // The tag of "home" is used as the DFP ad unit id.
        assertEquals("/1234/home", ad.getDfpId());
        assertEquals(new HashSet<>(Arrays.asList(new AdSize(300, 250), new AdSize(320, 50))), ad.getSizes());
        // 60000 is the placement's adRefreshRate of 60 s converted to milliseconds.
        assertEquals(60000, ad.getAutoRefreshPeriodMillis());

        // An offset of 2 with no leading and no trailing ad places ads only between items. For 5
        // items that gives "iiaiiai".
        ListInjectorProperties props = new ListInjectorProperties.Builder().setListInjectOffsetCount(2)
                .setListInjectOffsetIncludeLeading(false).setListInjectOffsetIncludeTrailing(false).build();
        DfpAdSlot slot = new DfpAdSlot.Builder().setDfpPlacementId("/1234/dfp").addSize(320, 50).build();
        assertEquals("iiaiiai", pattern(injector.injectBannerAd(items(5), props, slot)));
        // Even with leading and trailing off, an empty list still gets one ad.
        assertEquals("a", pattern(injector.injectBannerAd(items(0), props, slot)));
        // a placement the model lacks leaves the items as they are
        assertEquals("ii", pattern(injector.injectBannerAd(items(2), null,
                new ElvizaAdSlot.Builder().setElvizaPlacementId("missing").build())));
    }

    @Test
    public void viewHolderHoldsTheElvizaViewInBannerAdContent() {
        // With view type 1 and only sizes, the injector builds its own slot from those sizes.
        ElvizaAdViewHolder bySizes = (ElvizaAdViewHolder) injector.getViewHolder(parent, 1,
                Collections.singletonList(new AdSize(320, 50)));
        // The placeholder fs view is the first child of the bannerAdContext container.
        ViewGroup content = bySizes.getInitView().findViewById(R.id.bannerAdContext);
        assertSame(bySizes.getFsView(), content.getChildAt(0));
        assertEquals(Collections.singletonList(new AdSize(320, 50)), bySizes.getAdSlot().getSizes());

        ElvizaAdSlot slot = new ElvizaAdSlot.Builder().setElvizaPlacementId("list").build();
        ElvizaAdViewHolder bySlot = (ElvizaAdViewHolder) injector.getViewHolder(parent, 1, slot);
        assertSame(slot, bySlot.getAdSlot());
        assertSame(bySlot.getFsView(), bySlot.getInitView().<ViewGroup>findViewById(R.id.bannerAdContext).getChildAt(0));
        // View type 0 gets no holder from the injector.
        assertNull(injector.getViewHolder(parent, 0, slot));
    }

    @Test
    public void processLoadsTheItemAndPausesResumesAndDestroys() {
        DfpAdSlot slot = new DfpAdSlot.Builder().setDfpPlacementId("/1234/dfp").addSize(320, 50)
                .addCustomTarget("k", "v").build();
        // With a single item and null properties, the ad comes first.
        BannerAdUnit ad = (BannerAdUnit) injector.injectBannerAd(items(1), null, slot).get(0);
        final ElvizaAdViewHolder holder = (ElvizaAdViewHolder) injector.getViewHolder(parent, 1, slot);
        // The holder's view is attached to a parent before the load starts.
        parent.addView(holder.getInitView());
        final AtomicInteger loaded = new AtomicInteger();
        injector.setAdListener(holder, new AdListener() {
            @Override
            public void onAdLoaded() {
                loaded.incrementAndGet();
            }
        });
        ad.setAutoRefreshPeriodMillis(50);
        injector.process(holder, ad);

        TestSupport.waitFor(() -> loaded.get() > 0);
        assertEquals("/1234/dfp", holder.getGamView().getAdUnitId());
        assertEquals(Collections.singletonList(new AdSize(320, 50)), Arrays.asList(holder.getGamView().getAdSizes()));
        // The first recorded load shows the slot's custom target as targeting={k=v}.
        assertTrue(TestSupport.loads().get(0).contains("targeting={k=v}"));
        // Once loaded, the GAM view is the container's first child in place of the placeholder.
        assertSame(holder.getGamView(), holder.getInitView().<ViewGroup>findViewById(R.id.bannerAdContext).getChildAt(0));

        TestSupport.assertPauseStopsLoadsAndResumeRestarts(injector::pauseBannerAds, injector::resumeBannerAds);

        // binding the holder again replaces its fetcher; destroying stops them all
        final String fetcher = "DemandFetcher " + slot.getAdSlotId();
        // Binding the same holder a second time must leave exactly one fetcher thread for the
        // slot.
        injector.process(holder, ad);
        TestSupport.waitFor(() -> TestSupport.threads(fetcher, Collections.emptySet()).size() == 1);
        injector.destroyBannerAds();
        // Destroying detaches both the GAM view and the fs view from their container.
        assertNull(holder.getGamView().getParent());
        assertNull(holder.getFsView().getParent());
        // Fetcher threads end within one 10 ms tick of their interrupt.
        TestSupport.waitFor(() -> TestSupport.threads(fetcher, Collections.emptySet()).isEmpty());
    }
}
