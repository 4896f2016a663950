/*
 * A seek bar whose thumb, progress and inactive-track colours come from XML attributes, with black
 * as the default. It registers itself as its own change listener and forwards each event to an
 * optional DarthkilerSliderCallback. A DarthkilerSliderListener hears only the end of a drag. Both
 * receivers are set through setters and may be null.
 */
package peldatec.com.darthkilerslider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

public class DarthkilerSlider extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    private DarthkilerSliderListener darthkilerSliderListener;
    private DarthkilerSliderCallback darthkilerSliderCallback;

    private final int DEFAULT_COLOR = Color.BLACK;
    private int progressColor = DEFAULT_COLOR;
    private int thumbColor = DEFAULT_COLOR;
    private int backgroundColor = DEFAULT_COLOR;

    public DarthkilerSlider(Context context) {
        super(context);
        init(null);
    }

    public DarthkilerSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DarthkilerSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public void setDarthkilerSliderListener(DarthkilerSliderListener darthkilerSliderListener) {
        this.darthkilerSliderListener = darthkilerSliderListener;
    }

    public void setDarthkilerSliderCallback(DarthkilerSliderCallback darthkilerSliderCallback) {
        this.darthkilerSliderCallback = darthkilerSliderCallback;
    }

    @SuppressLint("NewApi")
    private void init(@Nullable AttributeSet attrs) throws NullPointerException {
        Drawable thumbDrawable = null;
        if(attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.DarthkilerSlider);
            progressColor = arr.getColor(R.styleable.DarthkilerSlider_progress_color, DEFAULT_COLOR);
            thumbColor = arr.getColor(R.styleable.DarthkilerSlider_thumb_color, DEFAULT_COLOR);
            // The inactive track falls back to the progress colour rather than black, so setting
            // only progress_color tints the whole track.
            backgroundColor = arr.getColor(R.styleable.DarthkilerSlider_inactive_track_color, progressColor);

            // -1 stands for "attribute absent". In that case thumbDrawable stays null and the
            // default thumb below is used.
            int id = arr.getResourceId(R.styleable.DarthkilerSlider_drawable, -1);
            if(id != -1)
                thumbDrawable = getContext().getResources().getDrawable(id);

            arr.recycle();
        }

        // This covers both a missing drawable attribute and the no-AttributeSet constructor, so a
        // thumb is always set before it is tinted.
        if(thumbDrawable == null)
            thumbDrawable = getContext().getDrawable(R.drawable.custom_seekbar_thumb);

        thumbDrawable.setColorFilter(thumbColor, PorterDuff.Mode.SRC_IN);
        setThumb(thumbDrawable);

        // The progress resource is cast to LayerDrawable and read by index: layer 0 is tinted as
        // the background and layer 2 as the progress. Layer 1 is left untinted. A resource with
        // fewer layers or of another type would fail here.
        LayerDrawable layerDrawable = (LayerDrawable) getContext().getDrawable(R.drawable.custom_seekbar_progress);
        Drawable backgroundLayer = layerDrawable.getDrawable(0);
        Drawable progressLayer = layerDrawable.getDrawable(2);

        backgroundLayer.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
        progressLayer.setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
        setProgressDrawable(layerDrawable);
        invalidate();
        // SeekBar holds a single change listener, so a later external setOnSeekBarChangeListener
        // call replaces this one and stops all forwarding to the callback and listener.
        setOnSeekBarChangeListener(this);
    }

    /**
     * Uses the system display density and truncates the result. For example, 10 dp at density 2.75
     * gives 27.5, which becomes 27 px.
     */
    public static int dpToPx(int dp){
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(darthkilerSliderCallback != null)
            darthkilerSliderCallback.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if(darthkilerSliderCallback != null)
            darthkilerSliderCallback.onStartTrackingTouch(seekBar);
    }

    /**
     * The callback is notified before the listener. Either one may be absent.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(darthkilerSliderCallback != null)
            darthkilerSliderCallback.onStopTrackingTouch(seekBar);

        if(darthkilerSliderListener != null)
            darthkilerSliderListener.onStopTrackingTouch(seekBar);
    }

    /**
     * A concrete class with empty methods, so a subclass overrides only the events it needs.
     */
    public static class DarthkilerSliderCallback {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onStopTrackingTouch(SeekBar seekBar) {}
    }

    @FunctionalInterface
    public interface DarthkilerSliderListener {
        void onStopTrackingTouch(SeekBar seekBar);
    }
}
