// Stand-in for Google Mobile Ads' PublisherAdRequest (an ad service that no registry here serves);
// see README.
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class PublisherAdRequest {

    private final Set<String> keywords = new HashSet<>();
    private final Map<String, String> customTargeting = new LinkedHashMap<>();
    private Location location;

    private PublisherAdRequest() {
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public Location getLocation() {
        return location;
    }

    public Map<String, String> getCustomTargeting() {
        return customTargeting;
    }

    public static final class Builder {

        private final PublisherAdRequest request = new PublisherAdRequest();

        public Builder addCustomTargeting(String key, String value) {
            request.customTargeting.put(key, value);
            return this;
        }

        public Builder setLocation(Location location) {
            request.location = location;
            return this;
        }

        /**
         * This gives the same request on every call, while the real builder makes a new one.
         */
        public PublisherAdRequest build() {
            return request;
        }
    }
}
