package com.elviza.android.sdk.model;

import android.content.Context;
import android.view.ViewGroup;

import com.elviza.android.sdk.domain.CustomTargetingEntry;
import com.elviza.android.sdk.model.data.FsDataInterestListener;
import com.elviza.android.sdk.model.domain.AdPlacement;
import com.elviza.common.LogUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide model of the ad configuration: the placements and the prebid refresh that the
 * fetched fsdata gives, and the app's properties. The first getInstance starts the SDK.
 */
public final class ElvizaAdModel implements FsDataInterestListener {

    /**
     * Guarded by the class lock in getInstance.
     */
    private static ElvizaAdModel singleton;

    /**
     * Replaced whole on each fsdata update, so the injectors' threads never see a part of it.
     */
    private volatile Map<String, AdPlacement> placements = Collections.emptyMap();
    /**
     * The value is null until an fsdata update carries prebidAutoRefreshMS.
     */
    private volatile Integer prebidAutoRefreshMS;
    /**
     * The model's own injector, used only by register.
     */
    private final ElvizaViewInjector viewInjector = new ElvizaViewInjector(this);

    private ElvizaAdModel() {
        // hidden/instance singleton
    }

    public static synchronized ElvizaAdModel getInstance(Context context) {
        // Only the first context ever reaches TargetingModel.init. Later calls ignore their
        // context.
        if (singleton == null) {
            singleton = new ElvizaAdModel();
            TargetingModel.getInstance().init(context);
            // The model subscribes only after it is assigned, so every update reaches a built
            // instance.
            TargetingModel.getInstance().addFsDataInterestListener(singleton);
        }
        return singleton;
    }

    /**
     * Reads prebidAutoRefreshMS and the placements, each with its name, tag, sizes "WIDTHxHEIGHT"
     * and optional adRefreshRate in seconds.
     */
    @Override
    public void updateFsData(JsonObject fsdata) {
        // Keys missing from an update leave the earlier values as they are. For example, an fsdata
        // without "placements" keeps the old map.
        if (fsdata.has("prebidAutoRefreshMS")) {
            prebidAutoRefreshMS = fsdata.get("prebidAutoRefreshMS").getAsInt();
        }
        if (fsdata.has("placements")) {
            // The map is built aside and published only at the end. If an entry throws, the old
            // placements stay in place.
            Map<String, AdPlacement> newPlacements = new HashMap<>();
            for (JsonElement element : fsdata.getAsJsonArray("placements")) {
                JsonObject json = element.getAsJsonObject();
                AdPlacement placement = new AdPlacement(json.get("name").getAsString());
                placement.setTag(json.get("tag").getAsString());
                for (JsonElement size : json.getAsJsonArray("sizes")) {
                    // For example, "320x50" gives 320 and 50. A string without "x" throws, and the
                    // whole update is dropped.
                    String[] s = size.getAsString().split("x");
                    placement.addSize(Integer.parseInt(s[0]), Integer.parseInt(s[1]));
                }
                if (json.has("adRefreshRate")) {
                    // The value is in seconds. For example, 60 becomes a 60000 ms refresh on the
                    // banner.
                    placement.setAdRefreshRate(json.get("adRefreshRate").getAsInt());
                }
                // With two entries of the same name, the later one wins.
                newPlacements.put(placement.getName(), placement);
            }
            // Unmodifiable, so callers of getPlacements cannot change the model's map.
            placements = Collections.unmodifiableMap(newPlacements);
        }
    }

    @Override
    public void malformedFsdataUrl(String url) {
        LogUtil.e("ElvizaAdModel.malformedFsdataUrl: " + url);
    }

    public Map<String, AdPlacement> getPlacements() {
        return placements;
    }

    /**
     * The placement whose tag is the DFP ad unit id, or null when none is known yet.
     */
    public AdPlacement lookupPlacementByDfpId(String dfpId) {
        // A linear scan. If two placements share a tag, which one is returned follows HashMap
        // order.
        for (AdPlacement placement : placements.values()) {
            if (placement.getTag().equals(dfpId)) {
                return placement;
            }
        }
        return null;
    }

    public String getProperty(String key) {
        return TargetingModel.getInstance().getProperty(key);
    }

    public Integer getPrebidAutoRefreshMS() {
        return prebidAutoRefreshMS;
    }

    /**
     * Injects a banner for the placement into the view; the placement name is also the prefix of
     * its property keys.
     */
    public void register(ViewGroup view, String placement, List<CustomTargetingEntry> customTargets) {
        viewInjector.injectBannerAd(view, placement, placement, customTargets);
    }
}
