/* Stand-in for Pangle's com.bytedance.sdk.openadsdk.TTNativeExpressAd (the Pangle SDK is not served here). */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A banner that renders as a coloured box reading "Ad", at the slot's accepted size.
 */
public class TTNativeExpressAd {

    private final Context context;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            float density = context.getResources().getDisplayMetrics().density;
            TextView view = new TextView(context);
            view.setText("Ad");
            view.setGravity(Gravity.CENTER);
            view.setTextColor(0xFF000000);
            view.setBackgroundColor(0xFFFFC107);
            view.setLayoutParams(new ViewGroup.LayoutParams((int) (slot.width * density), (int) (slot.height * density)));
            listener.onRenderSuccess(view, slot.width, slot.height);
        });
    }

    /**
     * The stand-in banner has no dislike button, so the callback is never called.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public void destroy() {
    }
}
