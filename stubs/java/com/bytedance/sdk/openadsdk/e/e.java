/* Stand-in for the Pangle SDK's com.bytedance.sdk.openadsdk.e.e (the Pangle SDK is not served here): the queue that e/b.java hands to its looper thread. */
package com.bytedance.sdk.openadsdk.e;

public interface e<T extends i> {
}
