/*
 * Defines the interstitial slot type for Elviza placements and a builder that sets its placement
 * id, sizes and targeting on a single shared instance.
 */
package com.elviza.android.sdk.adslot;

import com.elviza.android.sdk.domain.CustomTargetingEntry;

/**
 * Interstitial slot whose placement id is the Elviza placement id. Its builder cannot set
 * auto-refresh.
 */
public class ElvizaInterstitialAdSlot extends InterstitialAdSlot {

    ElvizaInterstitialAdSlot() {

    }

    @Override
    public String getPlacementId() {
        return this.getElvizaPlacementId();
    }

    public static class Builder {

        private ElvizaInterstitialAdSlot slot = new ElvizaInterstitialAdSlot();

        /**
         * Returns that one instance on every call, not a copy.
         */
        public ElvizaInterstitialAdSlot build() {
            return this.slot;
        }

        public Builder setElvizaPlacementId(String placementId) {
            this.slot.setElvizaPlacementId(placementId);
            return this;
        }

        /**
         * Sizes are appended in call order, and the list keeps duplicates.
         */
        public Builder addSize(int width, int height) {
            this.slot.addSize(width, height);
            return this;
        }

        public Builder addCustomTarget(String key, String value) {
            this.slot.addCustomTarget(new CustomTargetingEntry(key, value));
            return this;
        }
    }
}
