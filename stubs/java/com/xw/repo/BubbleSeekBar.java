/* Stand-in for BubbleSeekBar's com.xw.repo.BubbleSeekBar (the library is not served here): a plain
 * seek bar, without the bubble, that reports to the listener when the user lets go. */
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class BubbleSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    private OnProgressChangedListenerAdapter listener;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    public void setOnProgressChangedListener(OnProgressChangedListenerAdapter listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.getProgressOnActionUp(this, getProgress(), getProgress());
        }
    }

    public abstract static class OnProgressChangedListenerAdapter {

        public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }
    }
}
