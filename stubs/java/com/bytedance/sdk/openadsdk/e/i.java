/* Stand-in for the Pangle SDK's com.bytedance.sdk.openadsdk.e.i (the Pangle SDK is not served here): the item type that e/b.java queues. */
package com.bytedance.sdk.openadsdk.e;

public interface i {
}
