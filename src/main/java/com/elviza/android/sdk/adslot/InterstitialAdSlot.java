/*
 * Holds the settings of one interstitial ad slot: DFP and Elviza placement ids, requested sizes,
 * custom targets, an optional location and a random id fixed per instance. It keeps no refresh
 * period, and subclasses decide which placement id getPlacementId returns.
 */
package com.elviza.android.sdk.adslot;

import android.location.Location;

import com.elviza.android.sdk.domain.CustomTargetingEntry;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class InterstitialAdSlot {

    private final ArrayList<AdSize> adSizes = new ArrayList<>();
    private final ArrayList<CustomTargetingEntry> customTargets = new ArrayList<>();

    /**
     * Generated once per object, so every slot has its own id.
     */
    private final String adSlotId = UUID.randomUUID().toString();
    private String dfpPlacementId;
    private String elvizaPlacementId;
    private Location location;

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
     * The returned list is the slot's own, so changes made by callers affect later reads.
     */
    public List<CustomTargetingEntry> getCustomTargets() {
        return this.customTargets;
    }

    public void addSize(int width, int height) {
        adSizes.add(new AdSize(width, height));
    }

    /**
     * Clears first; a null argument leaves no sizes.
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
