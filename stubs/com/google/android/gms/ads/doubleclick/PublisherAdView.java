// Stand-in for Google Mobile Ads' PublisherAdView (an ad service that no registry here serves);
// see README. loadAd logs what it was asked for and answers its listener as the service would.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import java.util.Arrays;

public class PublisherAdView extends FrameLayout {

    private String adUnitId;
    private AdSize[] adSizes;
    private AdListener adListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize[] getAdSizes() {
        return adSizes;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }

    /**
     * The listener is answered before this returns, while the real view answers after a network
     * request.
     */
    public void loadAd(PublisherAdRequest request) {
        Log.i("PublisherAdView", "loadAd adUnit=" + adUnitId + " sizes=" + Arrays.toString(adSizes)
                + " targeting=" + request.getCustomTargeting() + " location=" + request.getLocation());
        if (adListener == null) {
            return;
        }
        if (adUnitId != null && adSizes != null && adSizes.length > 0) {
            adListener.onAdLoaded();
        } else {
            adListener.onAdFailedToLoad(1);
        }
    }
}
