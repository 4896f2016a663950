/* Stand-in for the Pangle SDK's com.bytedance.sdk.openadsdk.k.c.c.a (the Pangle SDK is not served here): an item that e/b.java's MaterialHandler takes. */
package com.bytedance.sdk.openadsdk.k.c.c;

import com.bytedance.sdk.openadsdk.e.i;

public interface a extends i {
}
