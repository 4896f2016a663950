package peldatec.com.hint;

import android.content.Context;

import java.util.ArrayList;

import peldatec.com.hint.callbacks.TipNeedToDismissTipInterface;
import peldatec.com.hint.callbacks.TipShowCallback;

/**
 * A screen's tips, shown one at a time in the order they were added. A tip that was dismissed as
 * read is remembered by its key and not shown again until TipsSharedPreferencesUtils.removeFile.
 */
public class TipsList {

    private final Context context;
    private final ArrayList<Tip> tips = new ArrayList<>();
    private TipShowCallback callback;
    private Tip current;

    public TipsList(Context context) {
        this.context = context;
    }

    public void addTipToArray(Tip tip) {
        tips.add(tip);
    }

    public void setHintShowedCallback(TipShowCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows the first tip not yet read, unless a tip is showing. A tap on it calls
     * dismissInterface, which is expected to call dismissCurrent(true).
     */
    public void showNext(TipNeedToDismissTipInterface dismissInterface) {
        if (current != null) return;
        for (Tip tip : tips) {
            if (!TipsSharedPreferencesUtils.wasShowed(context, tip.key)) {
                current = tip;
                tip.show(dismissInterface);
                return;
            }
        }
    }

    /**
     * Hides the showing tip. With wasRead it is remembered and the callback's onDismiss follows;
     * without, it only steps aside and the next showNext brings it back.
     */
    public void dismissCurrent(boolean wasRead) {
        if (current == null) return;
        Tip tip = current;
        current = null;
        tip.hide();
        if (wasRead) {
            TipsSharedPreferencesUtils.putShowed(context, tip.key);
            if (callback != null) callback.onDismiss(tip.key);
        }
    }

    /**
     * Hides the showing tip and remembers every tip as read.
     */
    public void dismissAll() {
        if (current != null) current.hide();
        current = null;
        for (Tip tip : tips) TipsSharedPreferencesUtils.putShowed(context, tip.key);
    }

    public boolean allWasShowed() {
        for (Tip tip : tips) {
            if (!TipsSharedPreferencesUtils.wasShowed(context, tip.key)) return false;
        }
        return true;
    }
}
