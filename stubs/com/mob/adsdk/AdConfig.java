/*
 * Only keeps the app id and debug flag from the builder.
 */
package com.mob.adsdk;

/** Stand-in for the ad SDK's settings. */
public class AdConfig {
    final String appId;
    final boolean debug;

    AdConfig(String appId, boolean debug) {
        this.appId = appId;
        this.debug = debug;
    }

    public static class Builder {
        private String appId;
        private boolean debug;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(appId, debug);
        }
    }
}
