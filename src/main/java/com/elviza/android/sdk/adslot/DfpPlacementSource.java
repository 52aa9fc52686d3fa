/*
 * Creates and caches DFP publisher views for each ad slot, under a key made of the slot's identity
 * hash, with "::index" added for indexed views. Creation sets the view's ad unit id and sizes from
 * the slot. Lookups only read the cache and return null for an unknown key.
 */
package com.elviza.android.sdk.adslot;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.HashMap;

public final class DfpPlacementSource extends PlacementSource {

    /**
     * A second create for the same key replaces the earlier view here.
     */
    private HashMap<String, PublisherAdView> viewsM = new HashMap<>();

    DfpPlacementSource() {

    }

    @Override
    public View lookup(AdSlot adSlot) {
        return lookupPublisherAdView(adSlot);
    }


    @Override
    public View create(Context context, AdSlot adSlot) {
        return createPublisherAdView(context, adSlot);
    }

    public PublisherAdView lookupPublisherAdView(AdSlot adSlot) {
        return viewsM.get(Integer.toString(adSlot.hashCode()));
    }

    /**
     * A null index builds the key "hash::null", which differs from the key the unindexed create
     * uses.
     */
    public PublisherAdView lookupPublisherAdView(AdSlot adSlot, Integer index) {
        return viewsM.get(Integer.toString(adSlot.hashCode()) + "::" + index);
    }

    public PublisherAdView createPublisherAdView(Context context, AdSlot adSlot) {
        return this.createPublisherAdView(context, adSlot, null);
    }

    public PublisherAdView createPublisherAdView(Context context, AdSlot adSlot, Integer index) {
        PublisherAdView publisherAdView = new PublisherAdView(context);

        if (index == null) {
            viewsM.put(Integer.toString(adSlot.hashCode()), publisherAdView);
        } else {
            viewsM.put(Integer.toString(adSlot.hashCode()) + "::" + index, publisherAdView);
        }

        publisherAdView.setAdUnitId(adSlot.getDfpPlacementId());
        // Slot sizes are copied in list order; a slot with no sizes gets the standard banner size.
        if (adSlot.getSizes().size() > 0) {
            AdSize[] sizesA = new AdSize[adSlot.getSizes().size()];
            adSlot.getSizes().toArray(sizesA);
            publisherAdView.setAdSizes(sizesA);
        } else {
            publisherAdView.setAdSizes(new AdSize[]{AdSize.BANNER});
        }

        return publisherAdView;
    }

    public PublisherAdView reInitPublisherAdView(ViewGroup parent, AdSlot adSlot) {
        // Returns the cached unindexed view; no new view is built.
        return lookupPublisherAdView(adSlot);
    }
}
