/*
 * Inflates a layout-declared Google Ad Manager banner. It reads a comma-separated size list and an
 * ad unit id from XML attributes, stores the sizes on a DfpAdSlot, and resolves the matching
 * AdPlacement from ElvizaAdModel. loadAd builds a BannerAdUnit from the slot's sizes and refresh
 * period, reuses or creates the info view and PublisherAdView that AdSlotManager keeps for the
 * slot, and adds the info view to this layout. auction then starts a DemandFetcher whose
 * completion callback calls the PublisherAdView's loadAd on the UI thread. resume, pause and
 * destroy do nothing until a first loadAd has set dfpAdView.
 */
package com.elviza.android.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elviza.android.sdk.R;
import com.elviza.android.sdk.adslot.AdSlot;
import com.elviza.android.sdk.adslot.AdSlotManager;
import com.elviza.android.sdk.adslot.DfpAdSlot;
import com.elviza.android.sdk.domain.BannerAdUnit;
import com.elviza.android.sdk.domain.DemandFetcher;
import com.elviza.android.sdk.model.ElvizaAdModel;
import com.elviza.android.sdk.model.domain.AdPlacement;
import com.elviza.android.sdk.model.prebid.BannerAdFactory;
import com.elviza.android.sdk.sync.util.DataLookup;
import com.elviza.android.sdk.widget.holder.ElvizaAdListener;
import com.elviza.common.LogUtil;
import com.elviza.common.network.OnCompleteListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;

public class ElvizaBannerAd extends LinearLayout {

    private Context context;
    private String adUnitId;
    private AdSlot adSlot;
    private ElvizaAdListener adListener;
    private ElvizaBannerView fsAdView;
    private PublisherAdView dfpAdView;
    /**
     * Resolved once in the constructor from the adUnitId attribute; loadAd passes it to DataLookup
     * to find the refresh setting.
     */
    private final AdPlacement placement;
    /**
     * Wall-clock time of the previous auction completion, used only for the refresh-interval log;
     * null until the first completion.
     */
    private Long oldTS;
    /**
     * Replaced on each loadAd, with the previous fetcher stopped before the new one is made.
     */
    private DemandFetcher demandFetcher;

    public ElvizaBannerAd(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The slot is created before the attributes are parsed because initBanner adds each parsed
        // size to it.
        adSlot = new DfpAdSlot.Builder().build();

        // grab the adSize and tpAdUnitIds
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(
                        attrs,
                        R.styleable.ElvizaBannerAd,
                        0, 0);

        String adSize;
        String tpAdUnitIds;
        // recycle sits in finally so the TypedArray is released even if a read throws.
        try {
            adSize = a.getString(R.styleable.ElvizaBannerAd_adSize);
            tpAdUnitIds = a.getString(R.styleable.ElvizaBannerAd_adUnitId);
        } finally {
            a.recycle();
        }

        // The tag is the last segment of the view's resource name, e.g. "com.app:id/banner_top"
        // becomes "banner_top". loadAd uses it as the key prefix for the refresh setting.
        // A view without an id keeps no tag.
        if (getId() != NO_ID) {
            String resourceName = getResources().getResourceName(getId());
            String[] tempArray = resourceName.split("/");
            resourceName = tempArray[ tempArray.length - 1 ];
            setTag(resourceName);
        }

        // parse adSize
        List<AdSize> adSizes = new ArrayList<AdSize>();
        // Sizes are WIDTHxHEIGHT pairs separated by commas: "300x250,320x50" yields 300x250 and
        // 320x50. A token like "300" runs out of parts and "ax50" fails parseInt; each bad token
        // is logged and skipped while the rest still parse. A null attribute leaves the list
        // empty.
        if (adSize != null) {
            StringTokenizer tokenizer = new StringTokenizer(adSize, ",");
            while (tokenizer.hasMoreTokens()) {
                try {
                    String token = tokenizer.nextToken();
                    StringTokenizer tokenizer2 = new StringTokenizer(token, "x");
                    try {
                        int width = Integer.parseInt(tokenizer2.nextToken());
                        int height = Integer.parseInt(tokenizer2.nextToken());

                        adSizes.add(new AdSize(width, height));
                    }
                    catch (Exception E) {
                        LogUtil.w("bad ad size string: " + adSize);
                    }
                }
                catch (Exception E) {
                    LogUtil.w("bad ad size string: " + adSize);
                }
            }
        }

        // look up the placement for this ad unit
        placement = ElvizaAdModel.getInstance(context).lookupPlacementByDfpId(tpAdUnitIds);

        initBanner(context, tpAdUnitIds, adSizes);
    }


    /**
     * Stores the context and ad unit id that loadAd needs later, and creates the single
     * ElvizaAdListener that every later load reuses.
     */
    private void initBanner(Context context, String adUnitId, List<AdSize> adSizes) {

        this.context = context;
        this.adUnitId = adUnitId;

        // update the sizes
        for (AdSize adSize : adSizes) {
            adSlot.addSize(adSize.getWidth(), adSize.getHeight());
        }

        // Create the AdListener
        adListener = new ElvizaAdListener();
    }

    public void resume() {
        if (dfpAdView != null) {
            LogUtil.dFS("*************************************** resume **********");
            dfpAdView.resume();
        }
    }

    public void pause() {
        if (dfpAdView != null) {
            LogUtil.dFS("*************************************** pause **********");
            dfpAdView.pause();
        }
    }

    /**
     * Relies on loadAd having run: dfpAdView and demandFetcher are both assigned there, so a
     * non-null dfpAdView means there is a fetcher to stop.
     */
    public void destroy() {
        if (dfpAdView != null) {
            LogUtil.dFS("*************************************** destroy **********");
            demandFetcher.stop();
            dfpAdView.destroy();
        }
    }

    /**
     * Works only after construction, since adListener is created in initBanner; the given listener
     * is passed on to the ElvizaAdListener.
     */
    public void setAdListener(AdListener listener) {
        adListener.setAdListener(listener);
    }


    public void loadAd(PublisherAdRequest request) {
        ElvizaAdModel model = ElvizaAdModel.getInstance(context);

        // look for the specific custom setting
        int refreshRateMS = DataLookup.grabAutoRefreshMS(model, placement, getTag() + ".autoRefreshSeconds");
        loadAd(request, refreshRateMS);
    }

    public void loadAd(final PublisherAdRequest request, int refreshRateMS) {

        // patch up sizes
        List<AdSize> size = new ArrayList<AdSize>();
        // The rate is stored on the slot first so that the BannerAdUnit below reads it back
        // through getAutoRefreshMS.
        adSlot.setAutoRefreshMS(refreshRateMS);
        // Fresh AdSize copies are built for the factory; the slot's own list is passed to the
        // PublisherAdView as an array further down.
        for (AdSize adSize : adSlot.getSizes()) {
            size.add(new AdSize(adSize.getWidth(), adSize.getHeight()));
        }

        // ask for the banner again, but with the number refresh
        BannerAdFactory factory = new BannerAdFactory();
        final BannerAdUnit bannerAdUnit = (BannerAdUnit) factory.createAd(adUnitId, size, adSlot.getAutoRefreshMS());

        adListener.setAd(bannerAdUnit);

        // check to see if we need to create the info view, check for nulls
        fsAdView = AdSlotManager.getInstance().lookupInfoView(adSlot);
        if (fsAdView == null) {
            fsAdView = AdSlotManager.getInstance().createInfoView(context, adSlot);
        }

        // check to see if we need to create the AdView, check for null
        dfpAdView = AdSlotManager.getInstance().lookupDfpView(adSlot);
        if (dfpAdView == null) {
            dfpAdView = AdSlotManager.getInstance().createDfpView(context, adSlot);
        }

        ViewGroup parentView = (ViewGroup) dfpAdView.getParent();
        // detach from the current view
        final boolean recurring = parentView != null;
        if (parentView != null) {
            parentView.removeView(dfpAdView);
        }

        // The listener receives both views and the former parent of the ad view; this layout
        // itself holds only the info view.
        adListener.setFsView(fsAdView);
        adListener.setGamView(dfpAdView);
        adListener.setParentView(parentView);

        // attach to the parent view, detached first from where an earlier load left it
        if (fsAdView.getParent() != null) {
            ((ViewGroup) fsAdView.getParent()).removeView(fsAdView);
        }
        addView(fsAdView);

        // The ad view is configured before auction because the auction callback calls its loadAd
        // directly.
        dfpAdView.setAdUnitId(adUnitId);
        AdSize[] adSizes = new AdSize[adSlot.getSizes().size()];
        adSlot.getSizes().toArray(adSizes);
        dfpAdView.setAdSizes(adSizes);
        dfpAdView.setAdListener(adListener);

        // trigger an auction, with the result going to dfpAdView.loadAd
        auction(bannerAdUnit, request, recurring);
    }

    /**
     * Each fetcher completion stamps the BannerAdUnit with the new auction id and loads the ad
     * view with the same request on the UI thread. The fetcher's period comes from the
     * BannerAdUnit.
     */
    private void auction(final BannerAdUnit bannerAdUnit, final PublisherAdRequest request, final boolean recurring) {
        // Each load replaces the auctions of the one before.
        if (demandFetcher != null) {
            demandFetcher.stop();
        }
        demandFetcher = new DemandFetcher(adSlot);
        demandFetcher.setPeriodMillis(bannerAdUnit.getAutoRefreshPeriodMillis());
        demandFetcher.setListener(new OnCompleteListener() {
            @Override
            public void onComplete(final UUID auctionId) {
                bannerAdUnit.setAuctionId(auctionId.toString());

                long sinceEpoch = System.currentTimeMillis();
                // Completions at 1000 ms and 31000 ms log 30 seconds; integer division drops any
                // remainder.
                if (oldTS != null) {
                    LogUtil.dFS(getTag() + " REFRESH TIME (S): "+((sinceEpoch - oldTS)/1000));
                }
                oldTS = sinceEpoch;

                // With a context that is not an Activity there is no UI-thread hook here, so the
                // completion is dropped and no ad load happens.
                Activity activity = null;
                if (context instanceof Activity) {
                    activity = (Activity) context;
                }

                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A first load always goes ahead; a recurring one goes ahead only
                            // while the ad view is shown, so hidden banners skip refreshes.
                            if (!recurring || dfpAdView.isShown()) {
                                LogUtil.dFS("sending loadAd "+dfpAdView.isShown()+"::"+ adSlot.getAdSlotId());
                                dfpAdView.loadAd(request);
                                LogUtil.dFS("done loadAd "+dfpAdView.isShown()+"::"+ adSlot.getAdSlotId());
                            }
                            else {
                                LogUtil.dFS("skipping loadAd "+dfpAdView.isShown()+"::"+ adSlot.getAdSlotId());
                            }
                        }
                    });
                }
            }
        });
        demandFetcher.start();
    }

}
