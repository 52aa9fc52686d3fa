/*
 * Defines lookup and create for a slot's view and holds the two shared sources, one for Elviza
 * banner views and one for DFP views.
 */
package com.elviza.android.sdk.adslot;

import android.content.Context;
import android.view.View;

public abstract class PlacementSource {

    public static final PlacementSource INFO_SOURCE = new InfoPlacementSource();
    public static final PlacementSource DFP_SOURCE = new DfpPlacementSource();

    public abstract View lookup(AdSlot adSlot);

    public abstract View create(Context context, AdSlot adSlot);
}
