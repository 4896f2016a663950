/* Stand-in for Pangle's com.bytedance.sdk.openadsdk.TTAdConfig (the Pangle SDK is not served here). */
package com.bytedance.sdk.openadsdk;

/**
 * The stand-in serves its ads locally, so none of these settings is kept.
 */
public class TTAdConfig {

    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
