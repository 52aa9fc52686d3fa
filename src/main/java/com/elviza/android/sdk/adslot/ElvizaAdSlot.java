/*
 * Declares the banner slot type for Elviza placements and its fluent builder, which fills one slot
 * instance with a placement id, sizes, a refresh period and custom targets.
 */
package com.elviza.android.sdk.adslot;

import com.elviza.android.sdk.domain.CustomTargetingEntry;

/**
 * Banner slot whose placement id is the Elviza placement id.
 */
public class ElvizaAdSlot extends AdSlot {

    /**
     * Package-private, so code outside the package gets slots through Builder.
     */
    ElvizaAdSlot() {

    }

    @Override
    public String getPlacementId() {
        return this.getElvizaPlacementId();
    }

    public static class Builder {

        private ElvizaAdSlot slot = new ElvizaAdSlot();

        public ElvizaAdSlot build() {
            return this.slot;
        }

        public Builder setElvizaPlacementId(String placementId) {
            this.slot.setElvizaPlacementId(placementId);
            return this;
        }

        public Builder addSize(int width, int height) {
            this.slot.addSize(width, height);
            return this;
        }

        /**
         * Converted to milliseconds, then clamped by the slot: 20 becomes 30000 ms, while 60 stays
         * 60000 ms.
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
