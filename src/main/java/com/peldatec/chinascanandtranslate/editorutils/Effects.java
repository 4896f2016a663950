package com.peldatec.chinascanandtranslate.editorutils;

import android.graphics.ColorMatrix;

/**
 * Colour matrices for the editor. Filter indices follow ImageFilterMenu: 0 none, 1 gray, 2 sepia,
 * 3 invert, 4 black and white.
 */
public class Effects {

    static final int GRAY = 1;
    static final int SEPIA = 2;
    static final int INVERT = 3;
    static final int BW = 4;

    /**
     * Contrast (1 = unchanged) scales each channel around mid-grey 128 and brightness (0 =
     * unchanged) is added after it; the filter is then applied to that corrected image, so for
     * black and white the brightness moves the threshold. Returns the 20 values for
     * ColorMatrix.set.
     */
    public static float[] getColorMatrixValues(int effect, float contrast, int brightness) {
        float translate = 128 * (1 - contrast) + brightness;
        ColorMatrix matrix = new ColorMatrix(new float[]{
                contrast, 0, 0, 0, translate,
                0, contrast, 0, 0, translate,
                0, 0, contrast, 0, translate,
                0, 0, 0, 1, 0});

        switch (effect) {
            case GRAY:
                matrix.postConcat(gray(1, 0));
                break;
            case SEPIA:
                matrix.postConcat(new ColorMatrix(new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0}));
                break;
            case INVERT:
                matrix.postConcat(new ColorMatrix(new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0}));
                break;
            case BW:
                // Gray stretched 255 times around 128: luminance below 128 clamps to black, above
                // to white.
                matrix.postConcat(gray(255, -128 * 255));
                break;
        }
        return matrix.getArray();
    }

    /**
     * Luminance (0.299, 0.587, 0.114) times scale, plus translate, in all three channels.
     */
    private static ColorMatrix gray(float scale, float translate) {
        float r = 0.299f * scale;
        float g = 0.587f * scale;
        float b = 0.114f * scale;
        return new ColorMatrix(new float[]{
                r, g, b, 0, translate,
                r, g, b, 0, translate,
                r, g, b, 0, translate,
                0, 0, 0, 1, 0});
    }
}
