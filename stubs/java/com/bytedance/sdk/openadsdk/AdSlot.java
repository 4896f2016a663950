/* Stand-in for Pangle's com.bytedance.sdk.openadsdk.AdSlot (the Pangle SDK is not served here). */
package com.bytedance.sdk.openadsdk;

/**
 * Keeps only the accepted banner size (in dp), which sizes the stand-in banner.
 */
public class AdSlot {

    final float width, height;

    private AdSlot(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public static class Builder {
        private float width, height;

        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(width, height);
        }
    }
}
