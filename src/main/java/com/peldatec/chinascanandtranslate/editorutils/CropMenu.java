/*
 * Bottom panel with two crop buttons: one asks the editor to restore the original size, the other
 * to apply the crop.
 */
package com.peldatec.chinascanandtranslate.editorutils;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.peldatec.chinascanandtranslate.R;

public class CropMenu extends BottomSubmenuView implements View.OnClickListener {
    ImageButton restoreOriginalSize;
    ImageButton applyCrop;

    public CropMenu(Context context) {
        super(context);
        inflate(context, R.layout.editor_crop_menu, this);
        restoreOriginalSize = findViewById(R.id.restoreOriginalSize);
        applyCrop = findViewById(R.id.applyCrop);
        restoreOriginalSize.setOnClickListener(this);
        applyCrop.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks before show() are ignored. Any view other than the restore button is treated as
        // the apply button.
        if (editorMenuInterface != null) {
            if (v.getId() == R.id.restoreOriginalSize) {
                editorMenuInterface.onRestoreOriginalSize();
            } else {
                editorMenuInterface.onCropButtonPressed();
            }
        }
    }
}
