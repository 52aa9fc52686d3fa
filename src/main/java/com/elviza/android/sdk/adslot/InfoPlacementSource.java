/*
 * Builds and caches Elviza banner views for ad slots. A create call first checks the cache. On a
 * miss, it posts the view's construction to the owning activity's UI thread and then polls until
 * that runnable hands the view back, so the call returns a view that is already cached. Lookups
 * read the cache only and never create.
 */
package com.elviza.android.sdk.adslot;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elviza.android.sdk.tools.Tools;
import com.elviza.android.sdk.view.ElvizaBannerView;
import com.google.android.gms.ads.AdSize;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches ElvizaBannerViews keyed by the slot's identity hash, with "::index" appended for
 * indexed views.
 */
public final class InfoPlacementSource extends PlacementSource {

    // Written on the UI thread and read on the injectors' threads.
    private ConcurrentHashMap<String, ElvizaBannerView> viewsM = new ConcurrentHashMap<>();

    InfoPlacementSource() {

    }

    @Override
    public View lookup(AdSlot adSlot) {
        return lookupElvizaBannerView(adSlot);
    }

    @Override
    public View create(Context context, AdSlot adSlot) {
        // Uses the unindexed key, the same one lookup reads.
        return  createElvizaBannerView(context, adSlot, null);
    }

    public ElvizaBannerView lookupElvizaBannerView(AdSlot adSlot) {
        return viewsM.get(Integer.toString(adSlot.hashCode()));
    }

    public View create(Context context, AdSlot adSlot, Integer index) {
        return createElvizaBannerView(context, adSlot, index);
    }

    public ElvizaBannerView lookupElvizaBannerView(AdSlot adSlot, int index) {
        return viewsM.get(Integer.toString(adSlot.hashCode()) + "::" + index);
    }

    public ElvizaBannerView createElvizaBannerView(Context context, AdSlot adSlot) {
        return this.createElvizaBannerView(context, adSlot, null);
    }

    /**
     * Must not be called on the UI thread when the view is missing, because the poll below would
     * then block the very runnable it waits for.
     */
    public ElvizaBannerView createElvizaBannerView(Context context, final AdSlot adSlot, final Integer index) {

        final List<AdSize> sizes = adSlot.getSizes();
        // A one-element array lets the posted runnable hand its view back to this thread; a cached
        // view fills it at once and skips the UI thread.
        final ElvizaBannerView[] locker = new ElvizaBannerView[1];
        if (index == null) {
            locker[0] = viewsM.get(Integer.toString(adSlot.hashCode()));
        } else {
            locker[0] = viewsM.get(Integer.toString(adSlot.hashCode()) + "::" + index);
        }
        if (locker[0] == null) {
            final Activity activity = Tools.lookupActivity(context);
            // the view is built on the UI thread; this thread waits for it below
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ElvizaBannerView view = new ElvizaBannerView(activity);
                    ViewGroup.LayoutParams params;
                    // With sizes, the view takes the first size's width and height, e.g. sizes
                    // 320x50 then 300x250 give 320 by 50; with none, it wraps its content.
                    if (sizes == null || sizes.size() == 0) {
                        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                                .LayoutParams.WRAP_CONTENT);
                    } else {
                        AdSize adSize = sizes.get(0);
                        params = new ViewGroup.LayoutParams(adSize.getWidth(), adSize.getHeight());
                    }
                    view.setLayoutParams(params);
                    if (index == null) {
                        viewsM.put(Integer.toString(adSlot.hashCode()), view);
                    } else {
                        viewsM.put(Integer.toString(adSlot.hashCode()) + "::" + index, view);
                    }
                    // handed back only once stored, so the caller's next lookup finds it
                    locker[0] = view;
                }
            });
        }
        // Checks every 5 ms; an interrupt ends the wait early, and the method may then return
        // null.
        while (locker[0] == null) {
            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                break;
            }
        }
        return locker[0];
    }

}
