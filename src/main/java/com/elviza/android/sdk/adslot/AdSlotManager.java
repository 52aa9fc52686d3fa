/*
 * Keeps, for each ad slot, the parent view and the demand fetcher that refreshes it, and sends
 * view lookups and creation to the two shared placement sources. createFetcher ties these
 * together: it reads the slot's DFP view, Elviza view and parent, builds one ad request from the
 * slot's targets and location, and starts a fetcher whose completions load that request into the
 * DFP view on the UI thread. The DFP view must be created with createDfpView before createFetcher
 * runs, and the parent and Elviza view should be registered first so the listener receives them
 * rather than null.
 */
package com.elviza.android.sdk.adslot;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.ViewGroup;

import com.elviza.android.sdk.domain.BannerAdUnit;
import com.elviza.android.sdk.domain.CustomTargetingEntry;
import com.elviza.android.sdk.domain.DemandFetcher;
import com.elviza.android.sdk.model.TargetingModel;
import com.elviza.android.sdk.tools.Tools;
import com.elviza.android.sdk.view.ElvizaBannerView;
import com.elviza.android.sdk.widget.holder.ElvizaAdListener;
import com.elviza.common.LogUtil;
import com.elviza.common.network.OnCompleteListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

public final class AdSlotManager {

    /**
     * Created lazily by getInstance.
     */
    private static AdSlotManager singleton;

    /**
     * Keys use AdSlot's equals and hashCode, which AdSlot does not override, so each slot object
     * is its own key.
     */
    private HashMap<AdSlot, ViewGroup> parentViewsM = new HashMap<>();
    private HashMap<AdSlot, DemandFetcher> fetchersM = new HashMap<>();

    private AdSlotManager() {
        // hidden/instance singleton
    }

    public ViewGroup lookupParentView(AdSlot adSlot) {
        return parentViewsM.get(adSlot);
    }

    public void initParentView(AdSlot adSlot, ViewGroup parent) {
        parentViewsM.put(adSlot, parent);
    }

    public ElvizaBannerView lookupInfoView(AdSlot adSlot) {
        // The cast holds because INFO_SOURCE is constructed as an InfoPlacementSource; the DFP
        // methods rely on DFP_SOURCE in the same way.
        return ((InfoPlacementSource) PlacementSource.INFO_SOURCE).lookupElvizaBannerView(adSlot);
    }

    public ElvizaBannerView lookupInfoView(AdSlot adSlot, int index) {
        return ((InfoPlacementSource) PlacementSource.INFO_SOURCE).lookupElvizaBannerView(adSlot, index);
    }

    public ElvizaBannerView createInfoView(Context context, AdSlot adSlot) {
        return ((InfoPlacementSource) PlacementSource.INFO_SOURCE).createElvizaBannerView(context, adSlot);
    }

    public ElvizaBannerView createInfoView(Context context, AdSlot adSlot, int index) {
        return ((InfoPlacementSource) PlacementSource.INFO_SOURCE).createElvizaBannerView(context, adSlot, index);
    }

    public PublisherAdView lookupDfpView(AdSlot adSlot) {
        return ((DfpPlacementSource) PlacementSource.DFP_SOURCE).lookupPublisherAdView(adSlot);
    }

    public PublisherAdView lookupDfpView(AdSlot adSlot, int index) {
        return ((DfpPlacementSource) PlacementSource.DFP_SOURCE).lookupPublisherAdView(adSlot, index);
    }

    public PublisherAdView createDfpView(Context context, AdSlot adSlot) {
        return ((DfpPlacementSource) PlacementSource.DFP_SOURCE).createPublisherAdView(context, adSlot);
    }

    public PublisherAdView createDfpView(Context context, AdSlot adSlot, int index) {
        return ((DfpPlacementSource) PlacementSource.DFP_SOURCE).createPublisherAdView(context, adSlot, index);
    }

    public PublisherAdView reInitDfpView(AdSlot adSlot) {
        ViewGroup parent = this.lookupParentView(adSlot);
        return ((DfpPlacementSource) PlacementSource.DFP_SOURCE).reInitPublisherAdView(parent, adSlot);
    }

    public DemandFetcher lookupFetcher(AdSlot adSlot) {
        return fetchersM.get(adSlot);
    }

    public DemandFetcher createFetcher(final AdSlot adSlot, final BannerAdUnit bannerAdUnit) {

        ElvizaAdListener elvizaAdListener = new ElvizaAdListener();
        elvizaAdListener.setAd(bannerAdUnit);

        // Must be non-null: without an earlier createDfpView for this slot, setAdListener below
        // throws a NullPointerException.
        final PublisherAdView gamAdView = lookupDfpView(adSlot);
        elvizaAdListener.setGamView(gamAdView);

        ElvizaBannerView fsAdView = lookupInfoView(adSlot);
        elvizaAdListener.setFsView(fsAdView);
        ViewGroup parentView = lookupParentView(adSlot);
        elvizaAdListener.setParentView(parentView);

        gamAdView.setAdListener(elvizaAdListener);

        // An id set when the view was created from the slot's DFP placement id is kept; the unit's
        // DFP id is used only when none is set.
        if (gamAdView.getAdUnitId() == null) {
            gamAdView.setAdUnitId(bannerAdUnit.getDfpId());
        }

        PublisherAdRequest.Builder requestBuilder = new PublisherAdRequest.Builder();

        for (CustomTargetingEntry entry : adSlot.getCustomTargets()) {
            requestBuilder = requestBuilder.addCustomTargeting(entry.getKey(), entry.getValue());
        }

        // The slot's own location wins, and the device geo model's location is the fallback; with
        // neither, the request carries no location.
        Location location = adSlot.getLocation();
        if (location == null) {
            location = TargetingModel.getInstance().getDeviceModel().getGeoModel().getLocation();
        }

        if (location != null) {
            requestBuilder.setLocation(location);
        }

        // Built once here and reused on every refresh, so targets or a location set on the slot
        // after this call do not reach later loads.
        final PublisherAdRequest request = requestBuilder.build();

        // Sizes come from the ad unit, not the slot, and a HashSet yields them in no fixed order.
        HashSet<AdSize> sizesSet = bannerAdUnit.getSizes();
        final AdSize[] sizesA = sizesSet.toArray(new AdSize[sizesSet.size()]);

        final DemandFetcher fetcher = new DemandFetcher(adSlot);
        // Replaces any earlier fetcher for this slot in the map and stops it.
        DemandFetcher earlier = this.fetchersM.put(adSlot, fetcher);
        if (earlier != null) {
            earlier.stop();
        }
        fetcher.setPeriodMillis(bannerAdUnit.getAutoRefreshPeriodMillis());
        fetcher.setListener(new OnCompleteListener() {
            @Override
            public void onComplete(UUID data) {
                // Each completion's UUID becomes the unit's auction id before the ad loads.
                bannerAdUnit.setAuctionId(data.toString());
                long ts = System.currentTimeMillis();
                // Null on the first completion. Later completions log the interval, e.g. a gap of
                // 30500 ms logs 30 seconds because of integer division.
                if (fetcher.getLastTS() != null) {
                    LogUtil.dFS(bannerAdUnit.getDfpId() + " REFRESH TIME (S): " + (ts - fetcher.getLastTS()) / 1000);
                }
                fetcher.setLastTS(ts);
                // View calls are posted to the activity's UI thread rather than run on the thread
                // that called onComplete.
                Activity runA = Tools.lookupActivity(gamAdView.getContext());
                runA.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sizes are applied again before every load.
                        gamAdView.setAdSizes(sizesA);
                        LogUtil.dFS("AdSlotManager.DemandFetcher.onComplete-sending loadAd " +
                                gamAdView.isShown() + "::" + adSlot.getAdSlotId());
                        gamAdView.loadAd(request);
                        LogUtil.iFS("AdSlotManager.DemandFetcher.onComplete-done loadAd " +
                                gamAdView.isShown() + "::" + adSlot.getAdSlotId());
                        LogUtil.dFS("AdSlotManager.DemandFetcher.onComplete-req-kw " + request.getKeywords());
                        LogUtil.dFS("AdSlotManager.DemandFetcher.onComplete-req-loc " + request.getLocation());

                    }
                });
            }
        });
        // Unpauses and then starts; the returned fetcher is the same one stored for lookupFetcher.
        fetcher.setPause(false);
        fetcher.start();
        return fetcher;
    }

    /**
     * Synchronized, so concurrent first calls cannot create two managers.
     */
    public static synchronized AdSlotManager getInstance() {
        if (singleton == null) {
            singleton = new AdSlotManager();
        }
        return singleton;
    }

}
