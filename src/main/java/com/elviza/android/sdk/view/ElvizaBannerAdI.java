/*
 * Reads a placement name and a comma-separated key=value targeting list from XML attributes, turns
 * the list into CustomTargetingEntry objects, and registers the view with both in the
 * ElvizaAdModel singleton.
 */
package com.elviza.android.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elviza.android.sdk.R;
import com.elviza.android.sdk.domain.CustomTargetingEntry;
import com.elviza.android.sdk.model.ElvizaAdModel;
import com.elviza.common.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Layout-declared banner that hands its placement and custom targeting to ElvizaAdModel. It
 * never loads an ad itself.
 */
public class ElvizaBannerAdI extends LinearLayout {

    public ElvizaBannerAdI(Context context, AttributeSet attrs) {
        super(context, attrs);

        // grab the placement and customTargets
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(
                        attrs,
                        R.styleable.ElvizaBannerAdI,
                        0, 0);

        String placement;
        String customTargets;
        // recycle sits in finally so the TypedArray is released even if a read throws.
        try {
            placement = a.getString(R.styleable.ElvizaBannerAdI_placementI);
            customTargets = a.getString(R.styleable.ElvizaBannerAdI_customTargetsI);
        } finally {
            a.recycle();
        }

        // parse customTargets
        List<CustomTargetingEntry> customTargetingEntries = new ArrayList<CustomTargetingEntry>();
        // Example: "gender=f,age=30" gives entries (gender, f) and (age, 30). A pair without "="
        // has no second token and is logged and skipped, while "a=b=c" keeps only a and b. A null
        // attribute registers an empty list.
        if (customTargets != null) {
            StringTokenizer tokenizer = new StringTokenizer(customTargets, ",");
            while (tokenizer.hasMoreTokens()) {
                try {
                    String token = tokenizer.nextToken();
                    StringTokenizer tokenizer2 = new StringTokenizer(token, "=");
                    try {
                        String k = tokenizer2.nextToken();
                        String v = tokenizer2.nextToken();
                        customTargetingEntries.add(new CustomTargetingEntry(k, v));
                    }
                    catch (Exception E) {
                        LogUtil.w("bad custom targets string: " + customTargets);
                    }
                }
                catch (Exception E) {
                    LogUtil.w("bad custom targets string: " + customTargets);
                }
            }
        }
        initView(context, placement, customTargetingEntries);
    }

    /**
     * Registration happens during construction, before the view is attached to a window.
     */
    private void initView(Context context, String placement, List<CustomTargetingEntry> customTargets) {

        ElvizaAdModel model = ElvizaAdModel.getInstance(context);
        model.register(this, placement, customTargets);
    }
}
