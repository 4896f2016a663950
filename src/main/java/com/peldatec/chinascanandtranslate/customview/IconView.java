package com.peldatec.chinascanandtranslate.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Icon image inflated from layouts (the frame colour dialog's check mark, the login screen's back
 * and close buttons); callers use only what ImageView offers.
 */
public class IconView extends AppCompatImageView {

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
