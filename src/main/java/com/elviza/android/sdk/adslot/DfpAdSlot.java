/*
 * Banner slot that reports its DFP placement id as its placement id; code outside the package
 * builds it through the nested Builder, because the constructor is package-private.
 */
package com.elviza.android.sdk.adslot;

import com.elviza.android.sdk.domain.CustomTargetingEntry;

public class DfpAdSlot extends AdSlot {

    DfpAdSlot() {

    }

    @Override
    public String getPlacementId() {
        return this.getDfpPlacementId();
    }

    public static class Builder {

        private DfpAdSlot slot = new DfpAdSlot();

        /**
         * Returns the same slot on every call, so builder calls made after build still change it.
         */
        public DfpAdSlot build() {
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
         * Seconds become milliseconds and then the slot's 30-second floor applies, e.g. 10 gives
         * 30000 ms.
         */
        public Builder setAutoRefreshSeconds(int seconds) {
            this.slot.setAutoRefreshMS(seconds * 1000);
            return this;
        }

        public Builder setAutoRefreshMS(int milliseconds) {
            this.slot.setAutoRefreshMS(milliseconds);
            return this;
        }

        public Builder addCustomTarget(String key, String value) {
            this.slot.addCustomTarget(new CustomTargetingEntry(key, value));
            return this;
        }
    }
}
