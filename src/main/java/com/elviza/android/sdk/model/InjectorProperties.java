/*
 * Holds an optional auto-refresh period in seconds, null until set. The builder fills one
 * instance, and build returns that same instance, so later builder calls still change it.
 */
package com.elviza.android.sdk.model;

public class InjectorProperties {

    private Integer autoRefreshSeconds;

    public Integer getAutoRefreshSeconds() {
        return autoRefreshSeconds;
    }

    public void setAutoRefreshSeconds(int autoRefreshSeconds) {
        this.autoRefreshSeconds = autoRefreshSeconds;
    }

    public static class Builder {
        private InjectorProperties props = new InjectorProperties();
        public Builder setAutoRefreshSeconds(int autoRefreshSeconds) {
            props.setAutoRefreshSeconds(autoRefreshSeconds);
            return this;
        }

        public InjectorProperties build() {
            return props;
        }
    }
}
