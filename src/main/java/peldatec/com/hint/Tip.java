package peldatec.com.hint;

import android.graphics.drawable.Drawable;
import android.view.View;

import peldatec.com.hint.callbacks.TipNeedToDismissTipInterface;

/**
 * One tip: its key in the tips file, its view, the view it points at and its close icon.
 */
public class Tip {

    final String key;
    private final TipView tipView;
    private final View anchor;
    private final Drawable close;

    public Tip(String key, TipView tipView, View anchor, Drawable close) {
        this.key = key;
        this.tipView = tipView;
        this.anchor = anchor;
        this.close = close;
    }

    void show(TipNeedToDismissTipInterface dismissInterface) {
        tipView.show(anchor, close, v -> dismissInterface.needToDismiss());
    }

    void hide() {
        tipView.hide();
    }
}
