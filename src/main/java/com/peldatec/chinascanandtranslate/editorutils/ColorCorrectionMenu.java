/*
 * Bottom panel with contrast and brightness sliders that passes each slider change to the editor
 * callback set by show().
 */
package com.peldatec.chinascanandtranslate.editorutils;

import android.content.Context;
import android.widget.SeekBar;

import com.peldatec.chinascanandtranslate.R;

public class ColorCorrectionMenu extends BottomSubmenuView implements SeekBar.OnSeekBarChangeListener {
    SeekBar contrastSeekBar;
    SeekBar brightnessSeekBar;
    public ColorCorrectionMenu(Context context) {
        super(context);
        inflate(context, R.layout.editor_color_correction_menu, this);
        contrastSeekBar = findViewById(R.id.contrastSeekBar);
        brightnessSeekBar = findViewById(R.id.brightnessSeekBar);
        contrastSeekBar.setOnSeekBarChangeListener(this);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes before show() are dropped. fromUser is ignored, so progress set by code is
        // passed on too.
        if (editorMenuInterface != null) {
            // Contrast becomes a factor: progress 150 gives 1.5. Any other slider counts as
            // brightness, shifted so progress 200 gives 0 and 0 gives -200.
            if (seekBar.getId() == R.id.contrastSeekBar) {
                editorMenuInterface.onContrastChange(progress/100f);
            } else {
                editorMenuInterface.onBrightnessChange(progress-200);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
