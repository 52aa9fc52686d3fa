package com.elviza.android.sdk.widget.holder;

import android.view.ViewGroup;

import com.elviza.android.sdk.domain.AdContentItem;
import com.elviza.android.sdk.view.ElvizaBannerView;
import com.elviza.common.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.HashSet;
import java.util.Set;

/**
 * Sits between the GAM banner and an optional caller listener. On each GAM event it may swap which
 * of the two banner views sits in the container, logs the GAM ad unit, Elviza ad id and auction
 * id, then forwards the event. Any missing piece is logged as "NoView", "NoAd" or "NoAuction".
 */
public class ElvizaAdListener extends AdListener {
    private AdContentItem elvizaAd;
    private ElvizaBannerView fsView;
    private PublisherAdView gamView;
    private ViewGroup parent;
    private AdListener adListener;

    /**
     * Optional. While null, events are still handled here but are not forwarded.
     */
    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        String gamAdUnitId = "NoView";
        if (gamView != null) {
            gamAdUnitId = gamView.getAdUnitId();
        }
        String fsDfpAdId = "NoAd";
        String fsAuctionId = "NoAuction";
        if (elvizaAd != null) {
            fsDfpAdId = elvizaAd.getDfpId();
            fsAuctionId = elvizaAd.getAuctionId();
        }
        LogUtil.d("FadL.onAdClosed ", gamAdUnitId + "::" + fsDfpAdId + "::" + fsAuctionId);
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The Elviza view is put back before the caller is notified, so the caller sees it
        // already in place after a failed load.
        updateDisplayToShowFsAd();
        super.onAdFailedToLoad(errorCode);
        String gamAdUnitId = "NoView";
        if (gamView != null) {
            gamAdUnitId = gamView.getAdUnitId();
        }
        String fsDfpAdId = "NoAd";
        String fsAuctionId = "NoAuction";
        if (elvizaAd != null) {
            fsDfpAdId = elvizaAd.getDfpId();
            fsAuctionId = elvizaAd.getAuctionId();
        }
        LogUtil.d("FadL.onAdFailedToLoad ", gamAdUnitId + "::" + fsDfpAdId + "::" + fsAuctionId);
        if (adListener != null) {
            adListener.onAdFailedToLoad(errorCode);
        }
    }

    @Override
    public void onAdLeftApplication() {
        // Leaving the app puts the Elviza view back in place of the GAM view, as clicks and
        // failed loads do.
        updateDisplayToShowFsAd();
        super.onAdLeftApplication();
        String gamAdUnitId = "NoView";
        if (gamView != null) {
            gamAdUnitId = gamView.getAdUnitId();
        }
        String fsDfpAdId = "NoAd";
        String fsAuctionId = "NoAuction";
        if (elvizaAd != null) {
            fsDfpAdId = elvizaAd.getDfpId();
            fsAuctionId = elvizaAd.getAuctionId();
        }
        LogUtil.d("FadL.onAdLeftApp ", gamAdUnitId + "::" + fsDfpAdId + "::" + fsAuctionId);
        if (adListener != null) {
            adListener.onAdLeftApplication();
        }
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        // Switches the Elviza view to its thank-you state when the GAM ad opens.
        updateThankYou();
        String gamAdUnitId = "NoView";
        if (gamView != null) {
            gamAdUnitId = gamView.getAdUnitId();
        }
        String fsDfpAdId = "NoAd";
        String fsAuctionId = "NoAuction";
        if (elvizaAd != null) {
            fsDfpAdId = elvizaAd.getDfpId();
            fsAuctionId = elvizaAd.getAuctionId();
        }
        LogUtil.d("FadL.onAdOpened ", gamAdUnitId + "::" + fsDfpAdId + "::" + fsAuctionId);
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }

    @Override
    public void onAdLoaded() {
        // The GAM view replaces the Elviza view, and the Elviza view picks its memo state,
        // before the caller hears of the load.
        updateDisplayToShowGamAd();
        updateMemo();
        String gamAdUnitId = "NoView";
        if (gamView != null) {
            gamAdUnitId = gamView.getAdUnitId();
        }
        String fsDfpAdId = "NoAd";
        String fsAuctionId = "NoAuction";
        Set<AdSize> sizes = new HashSet<>();
        if (elvizaAd != null) {
            fsDfpAdId = elvizaAd.getDfpId();
            fsAuctionId = elvizaAd.getAuctionId();
            sizes = elvizaAd.getSizes();
        }
        // This goes through iFS, so unlike the other events it is logged only after
        // LogUtil.setFsActive(true).
        LogUtil.iFS("FadL.onAdLoaded ", gamAdUnitId + "::" + fsDfpAdId + "::" + fsAuctionId);
        super.onAdLoaded();
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    /**
     * Acts only when the GAM view is not on screen. It uses the Elviza view's current container,
     * or the parent from setParentView when the Elviza view is detached. addView appends, so the
     * GAM view goes to the end of that container.
     */
    private void updateDisplayToShowGamAd() {
        if (gamView != null && !gamView.isShown()) {
            ViewGroup fsParent = (ViewGroup) fsView.getParent();
            if (fsParent != null) {
                fsParent.removeView(fsView);
                fsParent.addView(gamView);
            } else {
                parent.removeView(fsView);
                parent.addView(gamView);
            }
        }
    }

    /**
     * Mirror of updateDisplayToShowGamAd with the two views' roles swapped.
     */
    private void updateDisplayToShowFsAd() {
        if (fsView != null && !fsView.isShown()) {
            ViewGroup gamParent = (ViewGroup) gamView.getParent();
            if (gamParent != null) {
                gamParent.removeView(gamView);
                gamParent.addView(fsView);
            } else {
                parent.removeView(gamView);
                parent.addView(fsView);
            }
        }
    }

    private void updateMemo() {
        if (fsView != null) {
            fsView.chooseMemo();
        }
    }

    private void updateThankYou() {
        if (fsView != null) {
            fsView.chooseThankYou();
        }
    }

    @Override
    public void onAdClicked() {
        updateDisplayToShowFsAd();
        super.onAdClicked();
        String gamAdUnitId = "NoView";
        if (gamView != null) {
            gamAdUnitId = gamView.getAdUnitId();
        }
        String fsDfpAdId = "NoAd";
        String fsAuctionId = "NoAuction";
        if (elvizaAd != null) {
            fsDfpAdId = elvizaAd.getDfpId();
            fsAuctionId = elvizaAd.getAuctionId();
        }
        LogUtil.d("FadL.onAdClicked ", gamAdUnitId + "::" + fsDfpAdId + "::" + fsAuctionId);
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        String gamAdUnitId = "NoView";
        if (gamView != null) {
            gamAdUnitId = gamView.getAdUnitId();
        }
        String fsDfpAdId = "NoAd";
        String fsAuctionId = "NoAuction";
        if (elvizaAd != null) {
            fsDfpAdId = elvizaAd.getDfpId();
            fsAuctionId = elvizaAd.getAuctionId();
        }
        LogUtil.d("FadL.onAdImpression ", gamAdUnitId + "::" + fsDfpAdId + "::" + fsAuctionId);
        if (adListener != null) {
            adListener.onAdImpression();
        }
    }

    /**
     * The item whose ids are logged. Null keeps the placeholders.
     */
    public void setAd(AdContentItem elvizaAd) {
        this.elvizaAd = elvizaAd;
    }

    public void setGamView(PublisherAdView gamView) {
        this.gamView = gamView;
    }

    public void setFsView(ElvizaBannerView fsView) {
        this.fsView = fsView;
    }

    /**
     * Fallback container, used only when the view being replaced has no parent.
     */
    public void setParentView(ViewGroup viewGroup) {
        this.parent = viewGroup;
    }
}
