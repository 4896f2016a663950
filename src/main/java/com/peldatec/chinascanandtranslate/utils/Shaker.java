/*
 * Shakes a view sideways. The constructor builds a chain of 20 translationX animations once, and
 * shake() replays it.
 */
package com.peldatec.chinascanandtranslate.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class Shaker
{
    private AnimatorSet set;

    public Shaker(View viewToShake)
    {
        this.set = new AnimatorSet();
        ObjectAnimator[] shaker = new ObjectAnimator[20];
        float x = -3;
        for (int i = 0; i < shaker.length - 1; i++)
        {
            // The sign flips on each step while the amplitude follows the envelope as x runs from
            // -3 to -1.2. For example, x=-3 gives 0, x=-2 (i=10) gives 15, and x=-1.2 (i=18) gives
            // 5.
            shaker[i] = ObjectAnimator.ofFloat(viewToShake, "translationX", i % 2 == 0 ? shakeOffset(x) : -shakeOffset(x));
            shaker[i].setDuration(50);
            x += (float) 2 / shaker.length;
        }
        shaker[shaker.length - 1] = ObjectAnimator.ofFloat(viewToShake, "translationX", 0);
        shaker[shaker.length - 1].setDuration(75);
        set.playSequentially(shaker);
    }

    private int shakeOffset(float input)
    {
        int offset = 15;
        return (int) (offset * shakeEnvelope(input));
    }

    private float shakeEnvelope(float v)
    {
        // Equals -(v+1)(v+3): zero at -3 and -1, with a peak of 1 at -2.
        return -(v * v) - (4 * v) - 3;
    }

    public void shake()
    {
        set.start();
    }
}
