/*
 * Turns a list of content items into one with banner ad items placed at fixed intervals, and
 * drives each ad row's ad. When a row is bound, process builds an ad request, records the row in a
 * static list and starts a demand fetcher whose completed auctions load the view on the UI thread.
 * For Elviza slots, injectBannerAd waits until the model has placements. getItemViewType and
 * getViewHolder serve as the adapter's view-type and holder factory. Pause, resume and destroy act
 * on every recorded row and on the shared pause flag that completed auctions check.
 */
package com.elviza.android.sdk.model;

import android.app.Activity;
import android.location.Location;
import android.view.ViewGroup;

import com.elviza.android.sdk.adslot.AdSlot;
import com.elviza.android.sdk.adslot.ElvizaAdSlot;
import com.elviza.android.sdk.domain.AdContentItem;
import com.elviza.android.sdk.domain.BannerAdUnit;
import com.elviza.android.sdk.domain.ContentItem;
import com.elviza.android.sdk.domain.CustomTargetingEntry;
import com.elviza.android.sdk.domain.DemandFetcher;
import com.elviza.android.sdk.model.domain.AdPlacement;
import com.elviza.android.sdk.model.prebid.BannerAdFactory;
import com.elviza.android.sdk.sync.util.DataLookup;
import com.elviza.android.sdk.tools.Tools;
import com.elviza.android.sdk.widget.holder.ElvizaAdListener;
import com.elviza.android.sdk.widget.holder.ElvizaAdViewHolder;
import com.elviza.android.sdk.widget.holder.ItemViewHolder;
import com.elviza.common.LogUtil;
import com.elviza.common.network.OnCompleteListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class ElvizaRecyclerViewInjector {
    private static final String TAG = ElvizaRecyclerViewInjector.class.getSimpleName();
    private final ElvizaAdModel model;
    private final ElvizaAdOnClickListener bannerAdOnClickListener;

    /**
     * One fetcher per bound holder; a rebind replaces and stops the old one, and destroyBannerAds
     * stops and clears them all.
     */
    private final HashMap<ElvizaAdViewHolder, DemandFetcher> fetchersM = new HashMap<>();
    /**
     * Completion time of the last auction from any holder, used only to log the gap between
     * refreshes.
     */
    private Long oldTS;
    /**
     * Set by pause and destroy, cleared by resume; while set, completed auctions neither record an
     * auction id nor load an ad.
     */
    private boolean onPause;

    /**
     * Static, so every injector instance shares it: holders registered through one injector are
     * paused, resumed and destroyed by all, and destroyBannerAds on any instance clears the list
     * for all.
     */
    private static ArrayList<ItemViewHolder> itemViewHolderL = new ArrayList<>();
    /**
     * Number passed to each new holder; the first holder gets 1, and numbering restarts from 1
     * after destroyBannerAds.
     */
    private int indexCounter;

    public ElvizaRecyclerViewInjector(ElvizaAdModel model) {
        this.model = model;
        this.bannerAdOnClickListener = new ElvizaAdOnClickListener();
    }

    /**
     * Returns a copy of the given items with banner ad items injected.
     */
    public List<ContentItem> injectBannerAd(List<ContentItem> items, ListInjectorProperties props, AdSlot slot) {
        final ListInjectorProperties wProps;
        if(props == null) {
            wProps = new ListInjectorProperties.Builder().build();
        } else {
            wProps = props;
        }
        // Elviza slots take their dfp id, their sizes and, when unset, their refresh period from
        // the loaded placement; other slots only take a refresh period from the model and
        // properties.
        if(slot instanceof ElvizaAdSlot) {
            // constructed with elviza id
            while(model.getPlacements().size() == 0) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // A placement id missing from the map, or an interrupted wait, leaves the items without
            // ads.
            AdPlacement placement = model.getPlacements().get(slot.getPlacementId());
            if (placement == null) {
                LogUtil.e("no placement for list injection: " + slot.getPlacementId());
                return new ArrayList<>(items);
            }
            slot.setDfpPlacementId(placement.getTag());
            slot.setSizes(placement.getSizes());
            if(slot.getAutoRefreshMS() == 0) {
                slot.setAutoRefreshMS(DataLookup.grabAutoRefreshMS(model, placement, wProps));
            }
        } else {
            // constructed with dfp id
            if(slot.getAutoRefreshMS() == 0) {
                slot.setAutoRefreshMS(DataLookup.grabAutoRefreshMS(model, wProps));
            }
        }
        // A refresh period still 0 after the lookups falls back to AdSlot.DEFAULT_RATE_MS.
        if(slot.getAutoRefreshMS() == 0) {
            slot.setAutoRefreshMS(AdSlot.DEFAULT_RATE_MS);
        }
        int listInjectOffset = wProps.getListInjectOffsetCount(3);
        boolean listInjectOffsetIncludeLeading = wProps.getListInjectOffsetIncludeLeading(true);
        boolean listInjectOffsetIncludeTrailing = wProps.getListInjectOffsetIncludeTrailing(true);
        return injectPrebidBannerAdAds(items, slot.getSizes(), listInjectOffset, slot.getAutoRefreshMS(), slot.getDfpPlacementId(), listInjectOffsetIncludeLeading, listInjectOffsetIncludeTrailing);
    }

    /**
     * injects banner ad
     */
    private List injectPrebidBannerAdAds(List<ContentItem> items, List<AdSize> size,
                                         int offset, long refreshRateMS, String adId,
                                         boolean includeLeading, boolean includeTrailing) {
        AdFactory factory = new BannerAdFactory();
        return injectAds(items, size, offset, refreshRateMS, adId, includeLeading, includeTrailing, factory);
    }

    private ArrayList<ContentItem> injectAds(List<ContentItem> items, List<AdSize> sizes, int offset,
                                             long refreshRateMS, String adId, boolean includeLeading, boolean includeTrailing, AdFactory factory) {
        // Example with offset 3, both flags true and items a to g: ads go before indexes 0, 3 and
        // 6 and once more at the end, giving Ad a b c Ad d e f Ad g Ad. With includeLeading false
        // the first ad appears before d. An offset of 0 throws ArithmeticException on the first
        // item.
        ArrayList<ContentItem> list = new ArrayList<>();
        for(int i = 0; i < items.size(); i++) {
            if(i % offset == 0 && (i > 0 || includeLeading)) {
                list.add(factory.createAd(adId, sizes, refreshRateMS));
            }
            list.add(items.get(i));
        }
        // An empty input still yields one ad, whatever the flags.
        if(list.size() == 0 || (includeTrailing && list.get(list.size() - 1) instanceof ContentItem)) {
            list.add(factory.createAd(adId, sizes, refreshRateMS));
        }
        return list;
    }

    public void setAdListener(ItemViewHolder itemViewHolder, AdListener lis) {
        // Throws ClassCastException for any holder that is not an ElvizaAdViewHolder; the private
        // overload does the work.
        ElvizaAdViewHolder holder = (ElvizaAdViewHolder) itemViewHolder;
        setAdListener(holder, lis);
    }

    /**
     * Only a ElvizaAdListener already on the view gets the new listener; any other listener is
     * left unchanged and the call does nothing.
     */
    private void setAdListener(ElvizaAdViewHolder holder, AdListener lis) {
        PublisherAdView view = holder.getGamView();
        if(view.getAdListener() instanceof ElvizaAdListener) {
            ElvizaAdListener fal = (ElvizaAdListener) view.getAdListener();
            fal.setAdListener(lis);
        }
    }

    /**
     * This is the hook into generating the banner ad
     */
    public void process(ItemViewHolder itemViewHolder, AdContentItem item) {
        // Holders are rebound as rows scroll, so the contains check keeps each one listed once for
        // pause, resume and destroy.
        if (!itemViewHolderL.contains(itemViewHolder)) {
            itemViewHolderL.add(itemViewHolder);
        }
        // Both casts assume only banner rows reach here, as getItemViewType and getViewHolder
        // arrange.
        ElvizaAdViewHolder holder = (ElvizaAdViewHolder) itemViewHolder;
        BannerAdUnit bannerAdUnit = (BannerAdUnit) item;
        process(holder, bannerAdUnit);
    }

    private void process(final ElvizaAdViewHolder adHolder, final BannerAdUnit bannerAdUnit) {
        LogUtil.dFS("*******PROCESS BannerAd !!!!!!!!!!!!!!!!!!!");
        final AdSlot adSlot = adHolder.getAdSlot();
        final PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        // The slot's custom targets go both into the ad request and, below, onto the ad unit as
        // user keywords.
        for(CustomTargetingEntry c : adSlot.getCustomTargets()) {
            builder.addCustomTargeting(c.getKey(), c.getValue());
        }

        // A location set on the slot wins over the device location; with neither, the request
        // carries none.
        Location location = adSlot.getLocation();
        if (location == null) {
            // fall back to the device's geo location
            location = TargetingModel.getInstance().getDeviceModel().getGeoModel().getLocation();
        }
        if(location != null) {
            builder.setLocation(location);
        }
        final PublisherAdRequest request = builder.build();
        for(CustomTargetingEntry c : adSlot.getCustomTargets()) {
            bannerAdUnit.addUserKeyword(c.getKey(), c.getValue());
        }

        final PublisherAdView gamAdView = adHolder.getGamView();
        adHolder.setAd(bannerAdUnit);

        ViewGroup parentOldG = (ViewGroup) gamAdView.getParent();
        // A view that already has a parent was attached by an earlier bind; such rebinds only load
        // an ad while the view is shown.
        final boolean recurring = (parentOldG != null);

        try {

            // The ad unit id is set only while unset, so a reused view keeps the id of its first
            // unit even if this unit's dfp id differs.
            if(gamAdView.getAdUnitId() == null) {
                gamAdView.setAdUnitId(bannerAdUnit.getDfpId());
            }

            HashSet<AdSize> sizesSet = bannerAdUnit.getSizes();
            // The sizes come from a HashSet, so their order in the array is not defined.
            final AdSize[] sizesA = sizesSet.toArray(new AdSize[sizesSet.size()]);
            final DemandFetcher fetcher = new DemandFetcher(adSlot);
            // A holder bound again stops the fetcher of its earlier bind.
            DemandFetcher earlier = fetchersM.put(adHolder, fetcher);
            if (earlier != null) {
                earlier.stop();
            }
            fetcher.setPeriodMillis(bannerAdUnit.getAutoRefreshPeriodMillis());
            // Each completion reported by the fetcher runs this listener.
            fetcher.setListener(new OnCompleteListener() {
                @Override
                public void onComplete(UUID auctionId) {
                    if(onPause) {
                        LogUtil.dFS("ElvizaRecyclerViewInjector.DemandFetcher.onComplete-skipping auction:"+auctionId);
                        return;
                    }
                    bannerAdUnit.setAuctionId(auctionId.toString());
                    long now = System.currentTimeMillis();
                    if(oldTS != null) {
                        LogUtil.dFS(bannerAdUnit.getDfpId() + " REFRESH TIME (S): " + ((now - oldTS) / 1000));
                    }
                    // oldTS is shared across holders, so the logged refresh time can span
                    // completions from different rows.
                    oldTS = now;
                    Activity activity = Tools.lookupActivity(gamAdView.getContext());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gamAdView.setAdSizes(sizesA);
                            // Loads when the holder is not paused and the view was unattached at
                            // bind, or whenever the view is shown. Example: a rebound row scrolled
                            // off screen skips the load; a fresh unpaused row loads even before it
                            // is shown.
                            if(!(adHolder.isPaused() || recurring) || gamAdView.isShown()) {
                                LogUtil.dFS("ElvizaRecyclerViewInjector.DemandFetcher.onComplete-sending loadAd "+gamAdView.isShown()+"::"+adSlot.getAdSlotId());
                                gamAdView.loadAd(request);
                                LogUtil.dFS("ElvizaRecyclerViewInjector.DemandFetcher.onComplete-done loadAd "+gamAdView.isShown()+"::"+adSlot.getAdSlotId());
                            } else {
                                LogUtil.dFS("ElvizaRecyclerViewInjector.DemandFetcher.onComplete-skipping loadAd "+gamAdView.isShown()+"::"+adSlot.getAdSlotId());
                            }
                        }
                    });
                }
            });
            fetcher.start();
        } catch (Throwable t) {
            LogUtil.wFS("MYTAG","BKS: "+t.getMessage(), t);
            t.printStackTrace();
        }
    }

    public void resumeBannerAds() {
        // Clearing the flag first lets auctions that complete during the loop load again.
        onPause = false;
        for(ItemViewHolder holder : itemViewHolderL) {
            if(holder instanceof ElvizaAdViewHolder) {
                ElvizaAdViewHolder fvh = (ElvizaAdViewHolder) holder;
                fvh.resume();
            }
        }
    }

    public void pauseBannerAds() {
        onPause = true;
        for(ItemViewHolder holder : itemViewHolderL) {
            if(holder instanceof ElvizaAdViewHolder) {
                ElvizaAdViewHolder fvh = (ElvizaAdViewHolder) holder;
                fvh.pause();
            }
        }
    }

    public void destroyBannerAds() {
        // Setting the pause flag first makes any auction completing during or after teardown skip
        // its load.
        onPause = true;
        indexCounter = 0;
        for(ItemViewHolder holder : itemViewHolderL) {
            if(holder instanceof ElvizaAdViewHolder) {
                ElvizaAdViewHolder fvh = (ElvizaAdViewHolder) holder;
                fvh.destroy();
            }
        }
        itemViewHolderL.clear();
        // Stops and forgets each fetcher, so a later bind of the same holder finds no earlier
        // fetcher to stop.
        for (DemandFetcher fetcher : fetchersM.values()) {
            fetcher.stop();
        }
        fetchersM.clear();
    }

    /**
     * The indexes are the adapter view types returned by getItemViewType and accepted by
     * getViewHolder.
     */
    public enum ItemType {
        CONTENT_ITEM(0),
        PREBID_BANNER_AD(1);

        private final int index;

        ItemType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    public int getItemViewType(ContentItem item) {
        // Only BannerAdUnit items map to the banner type; every other item is type 0.
        if(item instanceof BannerAdUnit) {
            return ItemType.PREBID_BANNER_AD.getIndex();
        }
        return ItemType.CONTENT_ITEM.getIndex();
    }

    public ItemViewHolder getViewHolder(ViewGroup parent, int viewType, List<AdSize> sizes) {
        if(viewType == ItemType.PREBID_BANNER_AD.getIndex()) {
            // Each banner holder gets its own slot under a random placement id, carrying the given
            // sizes.
            AdSlot adSlot = new ElvizaAdSlot.Builder()
                    .setElvizaPlacementId(UUID.randomUUID().toString())
                    .build();
            for(AdSize adSize : sizes) {
                adSlot.addSize(adSize.getWidth(), adSize.getHeight());
            }
            return new ElvizaAdViewHolder(parent.getContext(), parent, adSlot, ++indexCounter);
        }
        // Non-banner view types return null, so the adapter creates content holders itself.
        return null;
    }

    public ItemViewHolder getViewHolder(ViewGroup parent, int viewType, AdSlot adSlot) {
        if(viewType == ItemType.PREBID_BANNER_AD.getIndex()) {
            // The caller's slot is used as given; ++indexCounter numbers holders 1, 2, 3 and so on
            // across both overloads.
            return new ElvizaAdViewHolder(parent.getContext(), parent, adSlot, ++indexCounter);
        }
        return null;
    }

}
