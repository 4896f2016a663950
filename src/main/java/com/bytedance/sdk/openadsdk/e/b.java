/*
 * Runs items of type T through a message handler on a background looper thread. a() starts the
 * thread once, binds a Handler to its looper with the thread as callback, and schedules one
 * delayed message. a(T) posts each item there, starting the thread first if needed. b() stops the
 * thread and swaps in a fresh one so a later a() can start again. c() and d() return shared
 * subclasses whose calls do nothing.
 */
package com.bytedance.sdk.openadsdk.e;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

public class b<T extends i> {

    private g<T> looperThread;
    private Handler handler;
    private AtomicBoolean started;
    // Kept so that b() can build a fresh looper thread: a quit thread can't be started again.
    private e<T> messageQueue;
    private com.bytedance.sdk.openadsdk.core.p<T> adRequest;
    private g.b callback;
    private g.a listener;

    public b(e<T> messageQueue, com.bytedance.sdk.openadsdk.core.p<T> adRequest, g.b callback, g.a listener) {
        this(messageQueue, adRequest, callback, listener, new g<>(messageQueue, adRequest, callback, listener));
    }

    public b(e<T> messageQueue, com.bytedance.sdk.openadsdk.core.p<T> adRequest, g.b callback, g.a listener, g<T> looperThread) {
        this.looperThread = looperThread;
        this.started = new AtomicBoolean(false);
        this.messageQueue = messageQueue;
        this.adRequest = adRequest;
        this.callback = callback;
        this.listener = listener;
    }

    /**
     * Leaves every field null; only the nested singletons use it, and their overrides never read
     * those fields.
     */
    b() {
    }

    /**
     * Synchronized so concurrent callers start the thread at most once; returns early when already
     * started or when the thread already has a looper.
     */
    public synchronized void a() {
        if (started != null && started.get()) return;
        if (looperThread.getLooper() != null) return;

        if (started != null && !started.get()) {
            looperThread.start();
            // Passing looperThread as the callback routes each message sent through handler to its
            // handleMessage.
            handler = new Handler(looperThread.getLooper(), looperThread);
            //10s后向LooperThread发送消息5
            Message message = handler.obtainMessage();
            message.what = 5;
            handler.sendMessageDelayed(message, 10 * 1000L);
            // Set last, so a caller that reads started as true also sees the new handler.
            started.set(true);
        }
    }

    public void b() {
        started.set(false);
        looperThread.quit();
        // Drops queued messages, including the delayed one if it hasn't been delivered, so nothing
        // more reaches the quit thread.
        handler.removeCallbacksAndMessages(null);
        // The next a() starts this new thread.
        looperThread = new g<>(messageQueue, adRequest, callback, listener);
    }

    /**
     * Starts the thread on first use, then queues the item as message 1; items sent this way
     * arrive in the order they were sent.
     */
    public void a(T item) {
        if (!started.get()) a();

        Message message = handler.obtainMessage();
        message.what = 1;
        message.obj = item;
        handler.sendMessage(message);
    }

    /**
     * Each call returns the same lazily created instance, as d() does for its type.
     */
    public static EntryHandler c() {
        return EntryHandler.getInstance();
    }

    public static MaterialHandler d() {
        return MaterialHandler.getInstance();
    }

    // 所有操作均为空实现
    private static class MaterialHandler extends b<com.bytedance.sdk.openadsdk.k.c.c.a> {

        private static volatile MaterialHandler instance;

        /**
         * Double-checked locking: volatile makes the published instance visible, and the second
         * check inside the lock stops a second construction when two threads pass the first check.
         */
        public static MaterialHandler getInstance() {
            if (instance == null) {
                synchronized (MaterialHandler.class) {
                    if (instance == null) {
                        instance = new MaterialHandler();
                    }
                }
            }
            return instance;
        }

        MaterialHandler() {
        }

        @Override
        public synchronized void a() {
        }

        @Override
        public void b() {
        }

        @Override
        public void a(com.bytedance.sdk.openadsdk.k.c.c.a item) {
        }
    }

    // 所有操作均为空实现
    private static class EntryHandler extends b<com.bytedance.sdk.openadsdk.e.a> {

        private static volatile EntryHandler instance;

        public static EntryHandler getInstance() {
            if (instance == null) {
                synchronized (EntryHandler.class) {
                    if (instance == null) {
                        instance = new EntryHandler();
                    }
                }
            }
            return instance;
        }

        EntryHandler() {
        }

        @Override
        public synchronized void a() {
        }

        @Override
        public void b() {
        }

        @Override
        public void a(com.bytedance.sdk.openadsdk.e.a item) {
        }
    }
}
