package com.elviza.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.elviza.android.sdk.domain.CustomTargetingEntry;
import com.elviza.android.sdk.model.ElvizaAdModel;
import com.elviza.android.sdk.model.ElvizaViewInjector;

import java.util.Collections;

/**
 * An app's Activity that shows one banner of the "home" placement.
 */
public class ExampleActivity extends Activity {

    private LinearLayout layout;
    private ElvizaViewInjector injector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        setContentView(layout);

        // The injector is built on the process-wide model, and the first getInstance call also
        // starts the SDK.
        injector = new ElvizaViewInjector(ElvizaAdModel.getInstance(this));
        // The name is passed twice, as ElvizaAdModel.register does: once as the placement and once
        // as the prefix of its property keys.
        injector.injectBannerAd(layout, "home", "home",
                Collections.singletonList(new CustomTargetingEntry("section", "news")));
    }

    @Override
    protected void onResume() {
        super.onResume();
        injector.resumeAd();
    }

    @Override
    protected void onPause() {
        // The ad is paused before the Activity pauses, the reverse of the order used in onResume.
        injector.pauseAd();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The ad is destroyed while the Activity is still alive.
        injector.destroyAd();
        super.onDestroy();
    }

    public LinearLayout getLayout() {
        return layout;
    }
}
