/*
 * Holds the settings of one banner ad slot: placement ids for DFP and Elviza, requested sizes,
 * custom key-value targets, an optional location, a refresh period and a random id fixed at
 * creation. Subclasses choose which of the two placement ids getPlacementId returns. AdSlotManager
 * reads the targets and location when it builds a request, and the placement sources use the sizes
 * when they build views.
 */
package com.elviza.android.sdk.adslot;

import android.location.Location;

import com.elviza.android.sdk.domain.CustomTargetingEntry;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class AdSlot {

    public static final long DEFAULT_RATE_MS = 30 * 1000;
    private final ArrayList<AdSize> adSizes = new ArrayList<>();
    private final ArrayList<CustomTargetingEntry> customTargets = new ArrayList<>();
    private String dfpPlacementId;
    private String elvizaPlacementId;
    /**
     * Zero until setAutoRefreshMS is called; once set, it is never below DEFAULT_RATE_MS.
     */
    private long autoRefreshMS;
    private Location location;

    /**
     * Random per instance, so two slots with equal settings still have distinct ids.
     */
    private final String adSlotId = UUID.randomUUID().toString();

    public abstract String getPlacementId();

    public final void setElvizaPlacementId(String fsPlacementId) {
        this.elvizaPlacementId = fsPlacementId;
    }

    public final String getElvizaPlacementId() {
        return elvizaPlacementId;
    }

    public String getDfpPlacementId() {
        return dfpPlacementId;
    }

    public void setDfpPlacementId(String placementId) {
        this.dfpPlacementId = placementId;
    }

    public void addCustomTarget(CustomTargetingEntry entry) {
        this.customTargets.add(entry);
    }

    /**
     * Returns the slot's own list, so changes made by the caller alter this slot's targets.
     */
    public List<CustomTargetingEntry> getCustomTargets() {
        return this.customTargets;
    }

    public void addSize(int width, int height) {
        adSizes.add(new AdSize(width, height));
    }

    /**
     * Replaces all sizes; a null argument leaves the slot with none.
     */
    public void setSizes(List<AdSize> sizes) {
        this.adSizes.clear();
        if (sizes != null) {
            this.adSizes.addAll(sizes);
        }
    }

    public List<AdSize> getSizes() {
        return adSizes;
    }

    public long getAutoRefreshMS() {
        return autoRefreshMS;
    }

    /**
     * Clamps short periods up: 10000 gives 30000, while 45000 is kept as is.
     */
    public void setAutoRefreshMS(long autoRefreshMS) {
        if (autoRefreshMS < DEFAULT_RATE_MS) {
            this.autoRefreshMS = DEFAULT_RATE_MS;
        } else {
            this.autoRefreshMS = autoRefreshMS;
        }
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getAdSlotId() {
        return this.adSlotId;
    }

}
