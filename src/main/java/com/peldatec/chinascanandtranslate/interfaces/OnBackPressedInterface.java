/*
 * Back-press handling whose onBack result is one of the three action constants.
 */
package com.peldatec.chinascanandtranslate.interfaces;

public interface OnBackPressedInterface {

    int CLOSE_EDIT_MODE = 3;
    int SEND_TO_ACTIVITY = 2;
    int CLOSE_FRAGMENT = 1;

    int onBack();
}
