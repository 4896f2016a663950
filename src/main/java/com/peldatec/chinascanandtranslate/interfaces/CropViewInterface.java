/*
 * Callbacks from a crop view: a failed crop, or the chosen crop borders.
 */
package com.peldatec.chinascanandtranslate.interfaces;

public interface CropViewInterface {
    void onCropError(boolean outOfBorder);
    void onCrop(int leftBorder, int topBorder, int rightBorder, int bottomBorder);
}
