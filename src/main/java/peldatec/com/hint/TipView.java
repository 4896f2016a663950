package peldatec.com.hint;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * The tip itself, placed in a layout with its text (android:text). It stays hidden until its
 * TipsList shows it, then sits centred on its anchor, above it or, without room there, below it.
 * A tap on it asks for its dismissal.
 */
public class TipView extends AppCompatTextView {

    public TipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    void show(View anchor, Drawable close, OnClickListener onClick) {
        setCompoundDrawablesWithIntrinsicBounds(null, null, close, null);
        setOnClickListener(onClick);
        setVisibility(VISIBLE);
        // Placed once it has been measured.
        post(() -> placeNear(anchor));
    }

    void hide() {
        setVisibility(GONE);
    }

    private void placeNear(View anchor) {
        int[] anchorXY = new int[2];
        int[] ownXY = new int[2];
        int[] parentXY = new int[2];
        View parent = (View) getParent();
        anchor.getLocationInWindow(anchorXY);
        getLocationInWindow(ownXY);
        parent.getLocationInWindow(parentXY);

        // Window positions include the translation, so it is taken off to get the laid-out place.
        float x = anchorXY[0] + (anchor.getWidth() - getWidth()) / 2f;
        x = Math.max(parentXY[0], Math.min(x, parentXY[0] + parent.getWidth() - getWidth()));
        float y = anchorXY[1] - getHeight();
        if (y < parentXY[1]) y = anchorXY[1] + anchor.getHeight();
        setTranslationX(x - (ownXY[0] - getTranslationX()));
        setTranslationY(y - (ownXY[1] - getTranslationY()));
    }
}
