/*
 * Interstitial slot that reports its DFP placement id, created only through its Builder outside
 * the package.
 */
package com.elviza.android.sdk.adslot;

import com.elviza.android.sdk.domain.CustomTargetingEntry;

public class DfpInterstitialAdSlot extends InterstitialAdSlot {

    DfpInterstitialAdSlot() {

    }

    @Override
    public String getPlacementId() {
        return this.getDfpPlacementId();
    }

    public static class Builder {

        private DfpInterstitialAdSlot slot = new DfpInterstitialAdSlot();

        /**
         * Each call returns the same slot, so later setter calls also alter slots already built.
         */
        public DfpInterstitialAdSlot build() {
            return this.slot;
        }

        public Builder setDfpPlacementId(String placementId) {
            this.slot.setDfpPlacementId(placementId);
            return this;
        }

        public Builder addSize(int width, int height) {
            this.slot.addSize(width, height);
            return this;
        }

        /**
         * Targets accumulate; adding the same key twice keeps both entries.
         */
        public Builder addCustomTarget(String key, String value) {
            this.slot.addCustomTarget(new CustomTargetingEntry(key, value));
            return this;
        }
    }
}
