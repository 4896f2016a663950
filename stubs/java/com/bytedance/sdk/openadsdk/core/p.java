/* Stand-in for the Pangle SDK's com.bytedance.sdk.openadsdk.core.p (the Pangle SDK is not served here): the request type that e/b.java passes on. */
package com.bytedance.sdk.openadsdk.core;

public interface p<T> {
}
