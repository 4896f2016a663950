/*
 * Bottom-editor submenu that inflates three rotate buttons and turns each tap into a signed angle
 * in degrees for the editor callback: -90 for left, 180 for the half turn, 90 otherwise.
 */
package com.peldatec.chinascanandtranslate.editorutils;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.peldatec.chinascanandtranslate.R;

public class RotateMenu extends BottomSubmenuView implements View.OnClickListener {

    ImageButton rotateLeft, rotatePi, rotateRight;

    public RotateMenu(Context context) {
        super(context);

        inflate(context, R.layout.editor_rotate_menu, this);

        rotateLeft = findViewById(R.id.rotateLeft);
        rotatePi = findViewById(R.id.rotatePi);
        rotateRight = findViewById(R.id.rotateRight);

        rotateLeft.setOnClickListener(this);
        rotatePi.setOnClickListener(this);
        rotateRight.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Taps are ignored until the base view's callback has been set.
        if (editorMenuInterface == null) return;
        switch (v.getId()) {
            case R.id.rotateLeft:
                editorMenuInterface.onRotate(-90);
                break;

            case R.id.rotatePi:
                editorMenuInterface.onRotate(180);
                break;

            // Any id other than the two above, rotateRight included, yields 90.
            default:
                editorMenuInterface.onRotate(90);
        }
    }
}
