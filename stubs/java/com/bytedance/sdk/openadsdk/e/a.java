/* Stand-in for the Pangle SDK's com.bytedance.sdk.openadsdk.e.a (the Pangle SDK is not served here): an item that e/b.java's EntryHandler takes. */
package com.bytedance.sdk.openadsdk.e;

public interface a extends i {
}
