/*
 * Base panel for the editor's bottom menus. show() stores the receiver that subclasses forward
 * input to. It then fades the container out over 50 ms, replaces the container's children with
 * this panel and fades it back in over 100 ms.
 */
package com.peldatec.chinascanandtranslate.editorutils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.peldatec.chinascanandtranslate.interfaces.EditorMenuInterface;

public class BottomSubmenuView extends LinearLayout {
    EditorMenuInterface editorMenuInterface ;
    public BottomSubmenuView(Context context) {
        super(context);
    }

    public void show(EditorMenuInterface editorMenuInterface, FrameLayout container){
        this.editorMenuInterface = editorMenuInterface;
        final ObjectAnimator anim = ObjectAnimator.ofFloat(container,"alpha", 0f);
        anim.setDuration(50);
        anim.setAutoCancel(true);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.removeAllViews();
                container.addView(BottomSubmenuView.this);
                ObjectAnimator.ofFloat(container,"alpha", 1f).setDuration(100).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A newer alpha animation on the same container cancels this one. Dropping the
                // listeners here keeps the interrupted fade from also running the view swap in
                // onAnimationEnd.
                animation.removeAllListeners();
            }
        });
        anim.start();
    }

}
