package com.elviza.android.sdk.model;

import com.elviza.android.sdk.view.ElvizaBannerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects display and click-support strings and hands both lists to ElvizaBannerView when load
 * is called.
 */
public class ElvizaInteraction {

    public static class Builder{

        private List<String> options = new ArrayList<>();
        private List<String> supportOptions = new ArrayList<>();

        public Builder addDisplayOption(String html){
            options.add(html);
            return this;
        }

        public Builder addClickSupportOption(String html){
            supportOptions.add(html);
            return this;
        }

        /**
         * Always returns true; the lists are passed as they stand, so adding options after load
         * still changes them unless ElvizaBannerView copies them.
         */
        public boolean load() {
            ElvizaBannerView.setDisplayOptions(options);
            ElvizaBannerView.setClickSupportOptions(supportOptions);
            return true;
        }
    }
}
