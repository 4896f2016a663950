/*
 * Bottom panel of five filter tiles. Each tile's container is clickable. A tap sends the editor
 * one filter code through the callback set by show(): 0 for no filter, otherwise the matching
 * Effects constant. Taps before show() are ignored.
 */
package com.peldatec.chinascanandtranslate.editorutils;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import com.peldatec.chinascanandtranslate.R;

public class ImageFilterMenu extends BottomSubmenuView implements View.OnClickListener {
    FrameLayout noFiltersContainer;
    FrameLayout grayContainer;
    FrameLayout sepiaContainer;
    FrameLayout invertContainer;
    FrameLayout bwContainer;
    ColorMatrix colorMatrix;
    Paint paint;

    /**
     * The inflated layout must contain all five ids. Otherwise findViewById returns null and the
     * listener calls below throw.
     */
    public ImageFilterMenu(Context context) {
        super(context);
        inflate(context, R.layout.editor_image_filter_menu, this);

        noFiltersContainer = findViewById(R.id.no_filters_mode);
        grayContainer = findViewById(R.id.gray_mode);
        sepiaContainer = findViewById(R.id.sepia_mode);
        invertContainer = findViewById(R.id.invert_mode);
        bwContainer = findViewById(R.id.bw_mode);

        // Listeners sit on the containers, so a tap anywhere on a tile counts.
        noFiltersContainer.setOnClickListener(this);
        grayContainer.setOnClickListener(this);
        sepiaContainer.setOnClickListener(this);
        invertContainer.setOnClickListener(this);
        bwContainer.setOnClickListener(this);

        colorMatrix = new ColorMatrix();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void onClick(View v) {
        if (editorMenuInterface == null) {
            return;
        }
        // Clicks are told apart by view id. An id outside these five sends nothing.
        switch (v.getId()) {
            case R.id.no_filters_mode:
                editorMenuInterface.onFilterChange(0);
                break;
            case R.id.gray_mode:
                editorMenuInterface.onFilterChange(Effects.GRAY);
                break;
            case R.id.sepia_mode:
                editorMenuInterface.onFilterChange(Effects.SEPIA);
                break;
            case R.id.invert_mode:
                editorMenuInterface.onFilterChange(Effects.INVERT);
                break;
            case R.id.bw_mode:
                editorMenuInterface.onFilterChange(Effects.BW);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
