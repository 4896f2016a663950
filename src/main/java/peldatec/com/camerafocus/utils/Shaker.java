/*
 * Shakes a view horizontally: the constructor builds 19 short alternating translationX moves and
 * one final return to zero, and shake() replays that fixed sequence on every call.
 */
package peldatec.com.camerafocus.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class Shaker {

    private AnimatorSet set = new AnimatorSet();

    public Shaker(final View view) {
        float startX = -3f;
        ObjectAnimator array[] = new ObjectAnimator[20];
        // x starts at -3 and rises by 0.1 each step, so offsets peak near x = -2. For example, at
        // i = 5, x ≈ -2.5, the parabola gives 0.75, 15 × 0.75 truncates to 11, and odd i negates
        // it to -11.
        for (int i = 0; i < array.length - 1; i++) {
            array[i] = ObjectAnimator.ofFloat(view, "translationX", i % 2 == 0 ? shakeOffset(startX) : -shakeOffset(startX));
            array[i].setDuration(50);
            startX += 2f / array.length;
        }
        array[array.length - 1] = ObjectAnimator.ofFloat(view, "translationX", 0f);
        array[array.length - 1].setDuration(75);
        set.playSequentially(array);
    }

    private int shakeOffset(float x) {
        return (int) (15 * parabola(x));
    }
    private float parabola(float x) {
        return - (x * x) - (4 * x) - 3;
    }

    public void shake() {
        set.start();
    }
}
