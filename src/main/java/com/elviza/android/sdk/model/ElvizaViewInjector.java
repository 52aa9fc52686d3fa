package com.elviza.android.sdk.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elviza.android.sdk.adslot.AdSlot;
import com.elviza.android.sdk.adslot.AdSlotManager;
import com.elviza.android.sdk.adslot.DfpAdSlot;
import com.elviza.android.sdk.adslot.ElvizaAdSlot;
import com.elviza.android.sdk.domain.AdContentItem;
import com.elviza.android.sdk.domain.BannerAdUnit;
import com.elviza.android.sdk.domain.CustomTargetingEntry;
import com.elviza.android.sdk.domain.DemandFetcher;
import com.elviza.android.sdk.model.domain.AdPlacement;
import com.elviza.android.sdk.model.prebid.BannerAdFactory;
import com.elviza.android.sdk.sync.util.DataLookup;
import com.elviza.android.sdk.tools.Tools;
import com.elviza.android.sdk.view.ElvizaBannerView;
import com.elviza.common.LogUtil;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Places one banner ad into a given parent view per call, keeping slots and ad views so they can
 * be paused, resumed and destroyed together.
 */
public class ElvizaViewInjector {
    private static final String TAG = ElvizaViewInjector.class.getSimpleName();
    private final ElvizaAdModel model;
    private final ElvizaAdOnClickListener bannerAdOnClickListener;
    // Filled on the injection threads while pause, resume and destroy walk them on the UI thread.
    private final List<PublisherAdView> adViews = new CopyOnWriteArrayList<>();
    private final List<AdSlot> slotsL = new CopyOnWriteArrayList<>();


    public ElvizaViewInjector(ElvizaAdModel model) {
        this.model = model;
        this.bannerAdOnClickListener = new ElvizaAdOnClickListener();
    }

    /**
     * Injects a banner ad for the given placement into the parent view.
     * @param view the parent view which contains the ad
     * @param propKey the prefix of the injector property keys
     * @param adKey the placement id
     */
    public void injectBannerAd(final ViewGroup view, final String propKey, final String adKey) {
        injectBannerAd(view, propKey, adKey, new ArrayList<CustomTargetingEntry>());
    }

    /**
     * Injects a banner ad for the given placement into the parent view,
     * waiting on a background thread until the placement is known.
     * @param view the parent view which contains the ad
     * @param propKey the prefix of the injector property keys
     * @param adKey the placement id
     * @param customTargets custom targeting key value pairs to include in auction
     */
    public void injectBannerAd(final ViewGroup view, final String propKey, final String adKey, final List<CustomTargetingEntry> customTargets) {
        // Runs on a new thread because it polls until the placement shows up in the model.
        new Thread() {
            @Override
            public void run() {
                AdPlacement placement;
                Map<String, AdPlacement> placements;
                // Polls every 100 ms until the model has loaded; an id missing from the loaded
                // model, or an interrupt, logs and gives up without injecting. Both checks read
                // the same map, so one that loads between them is not taken for a missing id.
                while ((placement = (placements = model.getPlacements()).get(adKey)) == null) {
                    if (placements.size() > 0) {
                        LogUtil.e("no placement for injector load: " + adKey);
                        return;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        LogUtil.e("interrupt called on injector load: " + adKey);
                        return;
                    }
                }
                // The refresh key is the given prefix plus ".listInjectAutoRefresh".
                int autoRefreshMS = DataLookup.grabAutoRefreshMS(model, placement, propKey + ".listInjectAutoRefresh");
                AdSlot slot = new ElvizaAdSlot.Builder()
                        .setElvizaPlacementId(adKey)
                        .setAutoRefreshMS(autoRefreshMS)
                        .build();
                for(AdSize ss : placement.getSizes()) {
                    slot.addSize(ss.getWidth(), ss.getHeight());
                }
                slot.setDfpPlacementId(placement.getTag());
                for(CustomTargetingEntry t : customTargets) {
                    slot.addCustomTarget(t);
                }
                injectPrebidBannerAdAds(view, slot.getDfpPlacementId(), slot);
            }
        }.start();

    }

    /**
     * Injects a banner ad by its dfp tag into the parent view.
     * @param view the parent view which contains the ad
     * @param propKey the prefix of the injector property keys
     * @param dfpId the dfp tag of the ad
     * @param size {width}x{height} such as '300x250'
     */
    public void injectBannerAdByDfp(final ViewGroup view, final String propKey,
                                    final String dfpId, final String size) {
        injectBannerAdByDfp(view, propKey, dfpId, size, new ArrayList<CustomTargetingEntry>());
    }

    /**
     * Injects a banner ad by its dfp tag into the parent view.
     * @param view the parent view which contains the ad
     * @param propKey the prefix of the injector property keys
     * @param dfpId the dfp tag of the ad
     * @param size {width}x{height} such as '300x250'
     * @param customTargets custom targeting key value pairs to include in auction
     */
    public void injectBannerAdByDfp(final ViewGroup view, final String propKey,
                                    final String dfpId, final String size, final List<CustomTargetingEntry> customTargets) {
        // Expects "WIDTHxHEIGHT", for example "300x250" gives width 300 and height 250; other
        // formats throw from split indexing or parseInt.
        String[] s = size.split("x");
        List<AdSize> adSizes = new ArrayList<>();
        adSizes.add(new AdSize(Integer.parseInt(s[0]), Integer.parseInt(s[1])));
        int autoRefreshMS = DataLookup.grabAutoRefreshMS(model, propKey + ".listInjectAutoRefresh");
        AdSlot slot = new DfpAdSlot.Builder()
                .setDfpPlacementId(dfpId)
                .setAutoRefreshMS(autoRefreshMS)
                .build();
        for(AdSize ss : adSizes) {
            slot.addSize(ss.getWidth(), ss.getHeight());
        }
        for(CustomTargetingEntry t : customTargets) {
            slot.addCustomTarget(t);
        }
        injectPrebidBannerAdAds(view, dfpId, slot);
    }

    public void injectBannerAd(final ViewGroup view, final ElvizaAdSlot slot) {
        injectBannerAd(view, new InjectorProperties.Builder().build(), slot);
    }

    public void injectBannerAd(final ViewGroup view, final InjectorProperties props, final ElvizaAdSlot slot) {
        final InjectorProperties wProps;
        if(props == null) {
            wProps = new InjectorProperties.Builder().build();
        } else {
            wProps = props;
        }
        // The placement wait below blocks, so it runs off the calling thread.
        new Thread() {
            @Override
            public void run() {
                if(slot instanceof ElvizaAdSlot) {
                    // constructed with elviza id
                    while(model.getPlacements().size() == 0) {
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    AdPlacement placement = model.getPlacements().get(slot.getPlacementId());
                    // An id missing from the loaded model, or an interrupted wait, injects nothing.
                    if (placement == null) {
                        LogUtil.e("no placement for injector load: " + slot.getPlacementId());
                        return;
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
                // Same 30000 ms fallback used when neither the slot nor the lookup gives a period.
                if(slot.getAutoRefreshMS() == 0) {
                    slot.setAutoRefreshMS(AdSlot.DEFAULT_RATE_MS);
                }
                injectPrebidBannerAdAds(view, slot.getDfpPlacementId(), slot);
            }
        }.start();
    }

    public void injectBannerAd(ViewGroup view, DfpAdSlot slot) {
        injectBannerAd(view, new InjectorProperties.Builder().build(), slot);
    }

    /**
     * Runs on the calling thread, with no placement wait, since a dfp slot already has its id.
     */
    public void injectBannerAd(ViewGroup view, InjectorProperties props, DfpAdSlot slot) {
        final InjectorProperties wProps;
        if(props == null) {
            wProps = new InjectorProperties.Builder().build();
        } else {
            wProps = props;
        }
        if(slot.getAutoRefreshMS() == 0) {
            slot.setAutoRefreshMS(DataLookup.grabAutoRefreshMS(model, wProps));
        }
        injectPrebidBannerAdAds(view, slot.getDfpPlacementId(), slot);
    }

    private void injectPrebidBannerAdAds(ViewGroup view, String adId, AdSlot slot) {
        AdFactory factory = new BannerAdFactory();
        injectAds(view, adId, factory, slot);
    }

    private void injectAds(ViewGroup parent, String adId, AdFactory factory, AdSlot slot) {
        // Each call adds the slot even if it was injected before, so pause and resume may visit it
        // more than once.
        slotsL.add(slot);
        AdContentItem item = factory.createAd(adId, slot.getSizes(), slot.getAutoRefreshMS());
        process(parent, (BannerAdUnit) item, slot);
    }

    private void process(final ViewGroup parent, final BannerAdUnit bannerAdUnit, final AdSlot slot) {
        LogUtil.dFS("*******PROCESS BannerAd !!!!!!!!!!!!!!!!!!! "+bannerAdUnit.getDfpId());
        if(parent == null) {
            LogUtil.e("Could not inject ad into parent view because it was null");
            return;
        }
        if(parent.getContext() == null) {
            LogUtil.e("Could not inject ad into parent view because it's context was null");
            return;
        }

        // The parent is recorded per slot only the first time; later calls with another parent
        // keep the first.
        if(AdSlotManager.getInstance().lookupParentView(slot) == null) {
            AdSlotManager.getInstance().initParentView(slot, parent);
        }

        ElvizaBannerView fsAdView = AdSlotManager.getInstance().lookupInfoView(slot);
        PublisherAdView gamAdView = AdSlotManager.getInstance().lookupDfpView(slot);
        if(fsAdView == null) {
            fsAdView = AdSlotManager.getInstance().createInfoView(parent.getContext(), slot);
        }
        // On first creation only the info view is attached; on later calls the existing dfp view
        // is moved into this parent.
        if(gamAdView == null) {
            gamAdView = AdSlotManager.getInstance().createDfpView(parent.getContext(), slot);
            final View fsAdViewFinal = fsAdView;
            Activity activity = Tools.lookupActivity(fsAdView.getContext());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A view can have one parent only, so it is detached before being added here.
                    if(fsAdViewFinal.getParent() != null) {
                        ((ViewGroup) fsAdViewFinal.getParent()).removeView(fsAdViewFinal);
                    }
                    parent.addView(fsAdViewFinal);
                }
            });
        } else {
            final View gamAdViewFinal = gamAdView;
            Activity activity = Tools.lookupActivity(gamAdView.getContext());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(gamAdViewFinal.getParent() != null) {
                        ((ViewGroup) gamAdViewFinal.getParent()).removeView(gamAdViewFinal);
                    }
                    parent.addView(gamAdViewFinal);
                }
            });
        }
        // May add the same dfp view again on repeated injections.
        adViews.add(gamAdView);

        try {
            // At most one fetcher per slot; an existing one is reused.
            DemandFetcher fetcher = AdSlotManager.getInstance().lookupFetcher(slot);
            if(fetcher == null) {
                AdSlotManager.getInstance().createFetcher(slot, bannerAdUnit);
            }

        } catch (Throwable t) {
            LogUtil.wFS("MYTAGi","BKS: "+t.getMessage(), t);
            t.printStackTrace();
        }
    }

    public void resumeAd() {
        resumeInjectedPrebidBannerAd();
    }

    public void pauseAd() {
        pauseInjectedPrebidBannerAd();
    }

    public void destroyAd() {
        destroyInjectedPrebidBannerAd();
    }

    private void resumeInjectedPrebidBannerAd() {
        for(AdSlot slot : slotsL) {
            DemandFetcher f = AdSlotManager.getInstance().lookupFetcher(slot);
            if(f != null) {
                f.setPause(false);
            }
        }
        for(PublisherAdView vf : adViews) {
            vf.resume();
        }
    }

    private void pauseInjectedPrebidBannerAd() {
        for(AdSlot slot : slotsL) {
            PublisherAdView gamAdView = AdSlotManager.getInstance().lookupDfpView(slot);
            if(gamAdView != null) {
                // The dfp view is rebuilt on pause whenever one exists.
                AdSlotManager.getInstance().reInitDfpView(slot);
            }
            DemandFetcher f = AdSlotManager.getInstance().lookupFetcher(slot);
            if(f != null) {
                f.setPause(true);
            }
        }
        for(PublisherAdView vf : adViews) {
            vf.pause();
        }
    }

    private void destroyInjectedPrebidBannerAd() {
        for(AdSlot slot : slotsL) {
            DemandFetcher f = AdSlotManager.getInstance().lookupFetcher(slot);
            if (f != null) {
                f.setPause(true);
            }
        }
        for (PublisherAdView vf : adViews) {
            ViewGroup parent = (ViewGroup) vf.getParent();
            if (parent != null) {
                parent.removeView(vf);
            }
            vf.pause();
        }
    }

}
