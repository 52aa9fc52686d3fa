/*
 * Builds one list item for an ad slot position from the banner_ad_content layout, holding an
 * Elviza view and a GAM view for that slot and position. The GAM view gets a new ElvizaAdListener
 * wired to both views and to the list parent. Only the Elviza view goes into the layout at first,
 * and setAd later hands the ad content to that same listener. Pause and resume are passed to the
 * GAM view, while destroy detaches both views from whatever containers hold them.
 */
package com.elviza.android.sdk.widget.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elviza.android.sdk.R;
import com.elviza.android.sdk.adslot.AdSlot;
import com.elviza.android.sdk.adslot.AdSlotManager;
import com.elviza.android.sdk.domain.AdContentItem;
import com.elviza.android.sdk.view.ElvizaBannerView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * Holds one ad slot position with a Elviza view and a GAM view. A ElvizaAdListener on the GAM
 * view swaps between them.
 */
public class ElvizaAdViewHolder extends ItemViewHolder {
    private final AdSlot adSlot;
    private boolean paused;
    private PublisherAdView gamAdView;
    private ElvizaBannerView fsAdView;

    public ElvizaAdViewHolder(Context context, ViewGroup parent, AdSlot adSlot, int positionById) {
        super(LayoutInflater.from(context).inflate(R.layout.banner_ad_content, parent, false));
        this.adSlot = adSlot;

        View initView = getInitView();
        LinearLayout fsBannerAdContainer = initView.findViewById(R.id.bannerAdContext);

        // Each of the two views is first looked up for this slot and position, and is created only
        // when the lookup returns null.
        fsAdView = AdSlotManager.getInstance().lookupInfoView(adSlot, positionById);
        if (fsAdView == null) {
            fsAdView = AdSlotManager.getInstance().createInfoView(context, adSlot, positionById);
        }

        gamAdView = AdSlotManager.getInstance().lookupDfpView(adSlot, positionById);
        if (gamAdView == null) {
            gamAdView = AdSlotManager.getInstance().createDfpView(context, adSlot, positionById);
        }

        ElvizaAdListener adListener = new ElvizaAdListener();
        adListener.setFsView(fsAdView);
        adListener.setGamView(gamAdView);
        // The listener's fallback parent is the list parent passed in, not fsBannerAdContainer, so
        // a swap done while the outgoing view is detached adds the incoming view to the list
        // parent.
        adListener.setParentView(parent);
        gamAdView.setAdListener(adListener);
        // Only the Elviza view is added here. The GAM view enters the layout when the listener
        // swaps it in.
        fsBannerAdContainer.addView(fsAdView);
    }

    public PublisherAdView getGamView() {
        return gamAdView;
    }

    public ElvizaBannerView getFsView() {
        return fsAdView;
    }

    public void setAd(AdContentItem banner) {
        // The cast expects the listener set in the constructor; it throws ClassCastException if
        // the GAM view holds any other listener type.
        ElvizaAdListener adListener = (ElvizaAdListener) gamAdView.getAdListener();
        adListener.setAd(banner);
    }

    public AdSlot getAdSlot() {
        return adSlot;
    }

    @Override
    public void resume() {
        paused = false;
        gamAdView.resume();
    }

    @Override
    public void pause() {
        paused = true;
        gamAdView.pause();
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void destroy() {
        // Both views are taken off their current parents, which may differ after swaps, because
        // Android refuses to add a view that already has a parent to another container.
        paused = true;
        if (gamAdView.getParent() != null) {
            ((ViewGroup) gamAdView.getParent()).removeView(gamAdView);
        }
        if (fsAdView.getParent() != null) {
            ((ViewGroup) fsAdView.getParent()).removeView(fsAdView);
        }
    }
}
