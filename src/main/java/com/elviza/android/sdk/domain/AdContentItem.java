package com.elviza.android.sdk.domain;

import com.google.android.gms.ads.AdSize;

import java.util.Set;

/**
 * A list item that is an ad.
 */
public interface AdContentItem extends ContentItem {

    /**
     * This is the DFP ad unit id that the ad is requested for.
     */
    String getDfpId();

    String getAuctionId();

    Set<AdSize> getSizes();
}
