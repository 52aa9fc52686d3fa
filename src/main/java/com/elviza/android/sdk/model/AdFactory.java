package com.elviza.android.sdk.model;

import com.elviza.android.sdk.domain.AdContentItem;
import com.google.android.gms.ads.AdSize;

import java.util.List;

/**
 * Makes the ad items that the injectors place.
 */
public abstract class AdFactory {

    /**
     * refreshRateMS is in milliseconds, whereas a placement's adRefreshRate is in seconds.
     */
    public abstract AdContentItem createAd(String tag, List<AdSize> sizes, long refreshRateMS);
}
