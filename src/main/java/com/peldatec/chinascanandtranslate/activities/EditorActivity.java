/*
 * Edits the bitmap held by CurrentBitmap with rotation, contrast, brightness, colour filters and
 * rectangular crops, then saves it back. Three full-size bitmaps are kept: originalBitmap as
 * loaded, croppedOriginalBitmap as the source after any crop, and currentBitmap, which
 * drawBitmapWithEffects repaints from that source through a ColorMatrix whenever an effect value
 * changes. A reduced preview of the source is also kept. Rotation is only a view animation until
 * saveEffects bakes it into a rotated copy. Tab clicks swap the menus shown in one container, and
 * BoundsView is attached only while the crop tab is active; it reports the chosen area back
 * through onBounds.
 */
package com.peldatec.chinascanandtranslate.activities;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.customview.bounds.BoundsView;
import com.peldatec.chinascanandtranslate.customview.bounds.BoundsViewInterface;
import com.peldatec.chinascanandtranslate.editorutils.ColorCorrectionMenu;
import com.peldatec.chinascanandtranslate.editorutils.CropMenu;
import com.peldatec.chinascanandtranslate.editorutils.Effects;
import com.peldatec.chinascanandtranslate.editorutils.ImageFilterMenu;
import com.peldatec.chinascanandtranslate.editorutils.RotateMenu;
import com.peldatec.chinascanandtranslate.interfaces.EditorMenuInterface;
import com.peldatec.chinascanandtranslate.utils.AlertUtils;
import com.peldatec.chinascanandtranslate.utils.CurrentBitmap;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;
import com.peldatec.chinascanandtranslate.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;

public class EditorActivity extends ActivityWithDefaultPurchaseResultImplementation implements EditorMenuInterface,
        View.OnClickListener, BoundsViewInterface {
    /**
     * Codes for the menu currently in submenuContainer; onClick compares them so that a tab
     * already showing is not shown again.
     */
    static final int SUBMENU_ROTATE = 0;
    static final int SUBMENU_COLOR_CORRECTION = 1;
    static final int SUBMENU_FILTER = 2;
    static final int SUBMENU_CROP = 3;

    /**
     * Largest divisor applied to each side when createPreview builds the reduced copy.
     */
    static final int PREVIEW_COEFFICIENT = 5;

    FrameLayout submenuContainer;
    FrameLayout rotateMenuButtonContainer, colorCorrectionMenuButtonContainer, filterMenuButtonContainer, cropMenuButtonContainer;
    FrameLayout editableContainer;
    ImageView editableImage;
    BoundsView boundsView;
    RotateMenu rotateMenu;
    ColorCorrectionMenu colorCorrectionMenu;
    ImageFilterMenu imageFilterMenu;
    CropMenu cropMenu;
    Paint paint;
    Canvas canvas;
    /**
     * originalBitmap stays as loaded, croppedOriginalBitmap is the source that effects are drawn
     * from, currentBitmap is the displayed result and the target of canvas, and
     * previewOriginalBitmap is a reduced copy of the source; each replacement recycles the one it
     * replaces.
     */
    Bitmap originalBitmap, croppedOriginalBitmap, currentBitmap, previewOriginalBitmap;
    /**
     * Accumulated degrees of view rotation, reduced modulo 360 only at the start of each onRotate.
     */
    int currentRotation = 0;
    int currentBrightness = 0;
    int currentEffectType = 0;
    int currentSubmenuActive = SUBMENU_ROTATE;
    float currentContrast = 1;
    int originalWidth;
    int originalHeight;
    ColorMatrix colorMatrix = new ColorMatrix();
    /**
     * Reused buffer for the nine values of the ImageView's image matrix, read in getScale.
     */
    float matrixValues[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_editor);

        rotateMenuButtonContainer = findViewById(R.id.rotate_menu_button_container);
        colorCorrectionMenuButtonContainer = findViewById(R.id.color_correction_menu_button_container);
        filterMenuButtonContainer = findViewById(R.id.filter_menu_button_container);
        cropMenuButtonContainer = findViewById(R.id.crop_menu_button_container);
        submenuContainer = findViewById(R.id.submenuContainer);
        editableImage = findViewById(R.id.editableImage);
        editableContainer = findViewById(R.id.editableContainer);

        rotateMenu = new RotateMenu(this);
        colorCorrectionMenu = new ColorCorrectionMenu(this);
        imageFilterMenu = new ImageFilterMenu(this);
        cropMenu = new CropMenu(this);

        boundsView = new BoundsView(this);
        boundsView.setImageView(editableImage);
        boundsView.setLifecycle(this);
        // Frame and corner colours of the crop frame come from a saved setting mapped to a colour
        // resource.
        int borderColor = getResources().getColor(Utils.getColorResourceID(SharedPreferencesUtils
                .getInstance(this).getInt(SharedPreferencesUtils.SETTINGS_BORDER_COLOR_KEY, SharedPreferencesUtils.SETTINGS_BORDER_COLOR_DEFAULT)));
        boundsView.setBorderColor(borderColor);
        boundsView.setCornerColor(borderColor);
        boundsView.setRectangularMode(true);

        rotateMenuButtonContainer.setOnClickListener(this);
        colorCorrectionMenuButtonContainer.setOnClickListener(this);
        filterMenuButtonContainer.setOnClickListener(this);
        cropMenuButtonContainer.setOnClickListener(this);

        // Two separate mutable copies mean that drawing effects into currentBitmap never changes
        // the crop source, and cropping never changes the loaded picture; canvas can only be made
        // once currentBitmap exists.
        originalBitmap = CurrentBitmap.getBitmap(this);
        croppedOriginalBitmap = this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.currentBitmap = croppedOriginalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        originalWidth = originalBitmap.getWidth();
        originalHeight = originalBitmap.getHeight();
        createPreview();
        canvas = new Canvas(currentBitmap);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        matrixValues = new float[9];

        editableImage.setImageBitmap(currentBitmap);
        // The rotate menu is shown first, matching the initial value of currentSubmenuActive.
        rotateMenu.show(this, submenuContainer);
        rotateMenuButtonContainer.setSelected(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AlertUtils.dismissAlerts();
    }

    /**
     * Rebuilds previewOriginalBitmap from the current crop source, recycling the old one first; it
     * is called after each change of croppedOriginalBitmap.
     */
    void createPreview() {
        if (previewOriginalBitmap != null) {
            previewOriginalBitmap.recycle();
        }

        int imageWidth = croppedOriginalBitmap.getWidth();
        int imageHeight = croppedOriginalBitmap.getHeight();
        // Capping divisor at the shorter side keeps both scaled sides at least 1: 1000x600 gives
        // 200x120, while 3x8 uses divisor=3 and gives 1x3.
        int divisor = Math.min(PREVIEW_COEFFICIENT, Math.min(imageWidth, imageHeight));
        imageWidth = Math.round((float) imageWidth / divisor);
        imageHeight = Math.round((float) imageHeight / divisor);
        previewOriginalBitmap = Bitmap.createScaledBitmap(croppedOriginalBitmap, imageWidth, imageHeight, true);
    }

    @Override
    public void onRotate(int degree) {
        currentRotation %= 360;
        editableImage.setRotation(currentRotation);
        currentRotation += degree;

        float scale = getScale();

        PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat("rotation", currentRotation);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", scale);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", scale);

        ObjectAnimator.ofPropertyValuesHolder(editableImage, rotation, scaleX, scaleY).setDuration(200).start();
    }

    /**
     * At multiples of 180 degrees the image fits as laid out, so the scale is 1. Otherwise it
     * compares the bitmap's shown size with the view's inner area; for example, an inner area of
     * 1000x1600 showing a 2000x1000 bitmap at 0.5 gives shownWidth 1000, which equals innerWidth,
     * so the result is min(1600/1000, 1000/500) = 1.6, and the turned 500x1000 image grows to
     * 800x1600.
     */
    float getScale() {
        if (currentRotation % 180 == 0) {
            return 1;
        }
        Matrix matrix = editableImage.getImageMatrix();
        matrix.getValues(matrixValues);
        float shownWidth = currentBitmap.getWidth() * matrixValues[Matrix.MSCALE_X];
        float shownHeight = currentBitmap.getHeight() * matrixValues[Matrix.MSCALE_Y];
        float innerWidth = editableImage.getWidth() - (2 * editableImage.getPaddingTop());
        float innerHeight = editableImage.getHeight() - (2 * editableImage.getPaddingTop());

        // Only shownWidth needs rounding, since innerWidth is built from whole pixel sizes.
        if (Math.round(shownWidth) == innerWidth) {
            return Math.min(innerHeight / innerWidth, innerWidth / shownHeight);
        } else {
            return Math.min(innerWidth / innerHeight, innerHeight / shownWidth);
        }
    }

    @Override
    public void onContrastChange(float contrast) {
        if (contrast != currentContrast) {
            currentContrast = contrast;
            drawBitmapWithEffects();
        }
    }

    @Override
    public void onBrightnessChange(int brightness) {
        if (brightness != currentBrightness) {
            currentBrightness = brightness;
            drawBitmapWithEffects();
        }
    }

    @Override
    public void onFilterChange(int effectType) {
        if (currentEffectType != effectType) {
            currentEffectType = effectType;
            drawBitmapWithEffects();
        }
    }

    @Override
    public void onRestoreOriginalSize() {
        // Nothing to restore while the source still is the loaded picture; a crop may have been
        // scaled back to the loaded size.
        if (croppedOriginalBitmap.getWidth() == originalWidth &&
                croppedOriginalBitmap.getHeight() == originalHeight && croppedOriginalBitmap.sameAs(originalBitmap)) {
            return;
        }
        // Skipped when the loaded bitmap is already recycled, since it can no longer be copied.
        if (originalBitmap.isRecycled()) {
            return;
        }
        croppedOriginalBitmap.recycle();
        croppedOriginalBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The view drops its bitmap before currentBitmap is recycled so it never draws a recycled
        // bitmap, and the new bitmap needs its own canvas.
        editableImage.setImageBitmap(null);
        currentBitmap.recycle();
        currentBitmap = croppedOriginalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(currentBitmap);
        editableImage.setImageBitmap(currentBitmap);

        // The restored size changes the shown dimensions, so the sideways scale is worked out
        // again before the effects, the crop frame and the preview are redone for the restored
        // source.
        float scale = getScale();
        editableImage.setScaleX(scale);
        editableImage.setScaleY(scale);

        drawBitmapWithEffects();
        boundsView.resetPoints();
        createPreview();
    }

    @Override
    public void onCropButtonPressed() {
        // BoundsView answers through onBounds or onBoundsError.
        boundsView.sendResult(this);
    }

    @Override
    public void onClick(View v) {

        // All tab highlights are cleared, and the chosen one is set again in its case.
        rotateMenuButtonContainer.setSelected(false);
        colorCorrectionMenuButtonContainer.setSelected(false);
        filterMenuButtonContainer.setSelected(false);
        cropMenuButtonContainer.setSelected(false);

        // The crop frame is removed when any other tab is chosen and added only on entering the
        // crop tab, so a repeated crop click neither removes it nor adds it twice.
        if (boundsView.isAttachedToWindow() && v.getId() != R.id.crop_menu_button_container) {
            editableContainer.removeView(boundsView);
        }

        switch (v.getId()) {
            case R.id.rotate_menu_button_container: {
                if (currentSubmenuActive != SUBMENU_ROTATE) {
                    currentSubmenuActive = SUBMENU_ROTATE;
                    rotateMenu.show(this, submenuContainer);
                }
                rotateMenuButtonContainer.setSelected(true);
                break;
            }
            case R.id.color_correction_menu_button_container: {
                if (currentSubmenuActive != SUBMENU_COLOR_CORRECTION) {
                    currentSubmenuActive = SUBMENU_COLOR_CORRECTION;
                    colorCorrectionMenu.show(this, submenuContainer);
                }
                colorCorrectionMenuButtonContainer.setSelected(true);
                break;
            }
            case R.id.filter_menu_button_container: {
                if (currentSubmenuActive != SUBMENU_FILTER) {
                    currentSubmenuActive = SUBMENU_FILTER;
                    imageFilterMenu.show(this, submenuContainer);
                }
                filterMenuButtonContainer.setSelected(true);
                break;
            }
            // Any click that is not one of the other three tabs shows the crop menu.
            default: {
                if (currentSubmenuActive != SUBMENU_CROP) {
                    currentSubmenuActive = SUBMENU_CROP;
                    cropMenu.show(this, submenuContainer);
                    editableContainer.addView(boundsView);
                }
                cropMenuButtonContainer.setSelected(true);
                break;
            }
        }
    }

    public void closeClickListener(View view) {
        finish();
    }

    public void saveEffects(View view) {
        // The save button's listener is removed so that further taps do not start a second save.
        findViewById(R.id.saveButton).setOnClickListener(null);
        // When the pixels equal the loaded picture and there is no net rotation, nothing is saved
        // and the activity closes without setting a result.
        if (originalBitmap.sameAs(currentBitmap) && currentRotation % 360 == 0) {
            finish();
            return;
        } else {
            Bitmap bitmap;
            if (currentRotation % 360 == 0) {
                bitmap = currentBitmap;
            } else {
                Matrix matrix = new Matrix();
                matrix.postRotate(currentRotation);
                bitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(),
                        currentBitmap.getHeight(), matrix, false);
            }
            // The bitmap is published in memory before a background thread writes it as PNG at
            // quality 100, so the activity finishes with RESULT_OK without waiting for the file.
            CurrentBitmap.putBitmap(bitmap);
            new Thread(() -> {
                try {
                    FileOutputStream fos = new FileOutputStream(CurrentBitmap.getPath(getApplicationContext()));
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                } catch (IOException e) {
                }
            }).start();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Repaints the whole crop source onto currentBitmap through a colour filter built from the
     * effect type, contrast and brightness. After each crop or restore both bitmaps have the same
     * size, so each draw covers the whole target; invalidate makes the ImageView show the new
     * pixels.
     */
    void drawBitmapWithEffects() {
        float[] values = Effects.getColorMatrixValues(currentEffectType, currentContrast, currentBrightness);
        colorMatrix.set(values);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorFilter);
        canvas.drawBitmap(croppedOriginalBitmap, 0, 0, paint);
        editableImage.invalidate();
    }

    @Override
    public void onBounds(Rect rect, Point point[]) {
        if (boundsView.isRectangularMode()) {
            // rect is used as pixel coordinates within croppedOriginalBitmap.
            Bitmap croppedBitmap = Bitmap.createBitmap(croppedOriginalBitmap, rect.left, rect.top, rect.width(), rect.height());

            int newWidth = croppedBitmap.getWidth();
            int newHeight = croppedBitmap.getHeight();

            // The crop is scaled up to fit the loaded size in both directions while keeping its
            // aspect; for example, a loaded size of 1000x800 with a 200x100 crop gives min(5, 8) =
            // 5, so the result is 1000x500.
            float newScreenCoefficient = Math.min((float) originalWidth / newWidth, (float) originalHeight / newHeight);

            newWidth = Math.round(newWidth * newScreenCoefficient);
            newHeight = Math.round(newHeight * newScreenCoefficient);

            croppedOriginalBitmap.recycle();
            croppedOriginalBitmap = Bitmap.createScaledBitmap(croppedBitmap, newWidth, newHeight, true);
            // At the same size the scaling hands back croppedBitmap itself.
            if (croppedOriginalBitmap != croppedBitmap) croppedBitmap.recycle();
            // The preview follows the new source, then a blank currentBitmap of the scaled size is
            // filled by drawBitmapWithEffects with the effects already chosen.
            createPreview();
            editableImage.setImageBitmap(null);
            currentBitmap.recycle();
            currentBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(currentBitmap);
            editableImage.setImageBitmap(currentBitmap);

            float scale = getScale();
            editableImage.setScaleX(scale);
            editableImage.setScaleY(scale);

            drawBitmapWithEffects();
            boundsView.resetPoints();
        } else {
            throw new NullPointerException("Non rectangular crop not implemented");
        }
    }

    @Override
    public void onBoundsError(boolean sameResult) {
        // The small-area alert appears only when sameResult is false.
        if (!sameResult) {
            AlertUtils.showErrorAlert(this, AlertUtils.TYPE_CROP_SMALL_AREA_ERROR);
        }
    }
}
