package com.elviza.android.sdk.domain;

import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A banner ad for one DFP ad unit, with its primary size and any additional sizes.
 */
public class BannerAdUnit implements AdContentItem {

    private final String dfpId;
    /**
     * A set, so a size added twice is kept once, and the order of the sizes is not kept.
     */
    private final HashSet<AdSize> sizes = new HashSet<>();
    private final List<CustomTargetingEntry> userKeywords = new ArrayList<>();
    /**
     * The value is 0 until it is set.
     */
    private int autoRefreshPeriodMillis;
    private String auctionId;

    /**
     * The given size is the primary one. Further sizes go through addAdditionalSize.
     */
    public BannerAdUnit(String dfpId, int width, int height) {
        this.dfpId = dfpId;
        sizes.add(new AdSize(width, height));
    }

    public void addAdditionalSize(int width, int height) {
        sizes.add(new AdSize(width, height));
    }

    @Override
    public HashSet<AdSize> getSizes() {
        // Returns the set itself, so changes a caller makes to it change this ad.
        return sizes;
    }

    @Override
    public String getDfpId() {
        return dfpId;
    }

    public int getAutoRefreshPeriodMillis() {
        return autoRefreshPeriodMillis;
    }

    public void setAutoRefreshPeriodMillis(int autoRefreshPeriodMillis) {
        this.autoRefreshPeriodMillis = autoRefreshPeriodMillis;
    }

    @Override
    public String getAuctionId() {
        return auctionId;
    }

    public void setAuctionId(String auctionId) {
        this.auctionId = auctionId;
    }

    /**
     * Keywords keep their order, and duplicates are kept.
     */
    public void addUserKeyword(String key, String value) {
        userKeywords.add(new CustomTargetingEntry(key, value));
    }
}
