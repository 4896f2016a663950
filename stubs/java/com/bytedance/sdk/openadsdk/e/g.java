/* Stand-in for the Pangle SDK's com.bytedance.sdk.openadsdk.e.g (the Pangle SDK is not served here): the looper thread of e/b.java, which also handles its messages. */
package com.bytedance.sdk.openadsdk.e;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.bytedance.sdk.openadsdk.core.p;

public class g<T extends i> extends HandlerThread implements Handler.Callback {

    public interface a {
    }

    public interface b {
    }

    public g(e<T> queue, p<T> request, b callback, a listener) {
        super("g");
    }

    /**
     * The stand-in sends nothing anywhere, so every message is simply consumed.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }
}
