/*
 * Turns a tag, a list of sizes and a refresh period into a BannerAdUnit, with the first size as
 * its main size and the rest as extra sizes.
 */
package com.elviza.android.sdk.model.prebid;

import com.elviza.android.sdk.domain.AdContentItem;
import com.elviza.android.sdk.domain.BannerAdUnit;
import com.elviza.android.sdk.model.AdFactory;
import com.google.android.gms.ads.AdSize;

import java.util.List;

public class BannerAdFactory extends AdFactory {

  @Override
  public AdContentItem createAd(String tag, List<AdSize> sizes, long refreshRateMS) {
    // The sizes list must hold at least one entry, because the first entry is read without a
    // check.
    BannerAdUnit bannerAdUnit = new BannerAdUnit(tag, sizes.get(0).getWidth(), sizes.get(0).getHeight());
    bannerAdUnit.setAutoRefreshPeriodMillis((int)refreshRateMS);
    // The loop starts at index 1 because index 0 was already used as the main size.
    for (int i = 1; i < sizes.size(); i++) {
      bannerAdUnit.addAdditionalSize(sizes.get(i).getWidth(), sizes.get(i).getHeight());
    }
    return bannerAdUnit;
  }
}
