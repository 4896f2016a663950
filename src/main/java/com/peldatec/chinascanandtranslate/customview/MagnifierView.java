package com.peldatec.chinascanandtranslate.customview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.peldatec.chinascanandtranslate.R;

/**
 * Simple magnifier component.
 * <p/>
 * Usage:
 * 1. Add MagnifierView to your layout file.
 * 2. You can change magnifier's stroke width, stroke color and zoom
 * while showing the magnifier with {@link #setStrokeWidth(int)}, {@link #setStrokeColor(int)}
 * and {@link #setZoom(float)}
 * <p/>
 * 3. Call {@link #setBitmap(Bitmap, float, float)} when user touches your View.
 * <p/>
 * 4. Call {@link #showMagnifier(float, float, int, int)}  inside onDown() method.
 * 5. Call {@link #drawMagnifier(float, float, int, int)}  inside onScroll() method.
 * 6. Call {@link #hideMagnifier()} inside onUp() method.
 * <p/>
 * <p/>
 * MagnifierView must be placed in a {@link FrameLayout}, as it changes its layout gravity
 * to move out of the way of the touch.
 * The main idea is copying a portion of the Bitmap that's drawn under MagnifierView.
 *
 * @noinspection WeakerAccess
 */
public class MagnifierView extends AppCompatImageView {

    /*Default values for magnifier border*/
    static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;
    /**
     * This is 2.5dp in whole pixels. For example, density 3 gives 7.5, which rounds to 8 px.
     */
    static final int DEFAULT_BORDER_STROKE_WIDTH = Math.round(2.5f * DENSITY);
    private static final int DEFAULT_STROKE_COLOR = Color.WHITE;
    private static final float DEFAULT_ZOOM = 2f;
    /**
     * True while gravity is START and false while it is END. This lets moveMagnifierPosition skip
     * requestLayout when the side does not change.
     */
    boolean alignLeft = true;
    /*
     * Outer circle that's left uncovered after drawing shader circle
     * so It can be used to decrease jagginess in circle's edges. Also it can be
     * used to draw magnifier border
     */
    Paint paint;
    /*Paint reference for black shader circle within magnifier*/
    Paint blackPaint;
    /**
     * Uses CLEAR mode, so the drawn path erases pixels to transparency instead of painting them.
     */
    Paint clearPaint;
    Path path;
    /*
     *Source Bitmap that's drawn under this view
     */
    Bitmap previewBitmap;
    /*
     * Window area around the magnifier; a touch inside it moves the magnifier
     * to the other side
     */
    RectF magnifierInWindow;
    /**
     * Scale of the bitmap in the host view, set by setBitmap. The zoom is multiplied in when the
     * image matrix is built.
     */
    float scaleX;
    float scaleY;
    /**
     * Width of border that's drawn outside the magnifier.
     * It can be changed with {@link #setStrokeWidth(int)} method.
     */
    int strokeWidth;
    /**
     * Zoom level of the magnifier. It can be used with different zoom levels
     * such: 1f, 1.25f, 1.5f, 1.75f, 2f It can be changed using
     * {@link #setZoom(float)} method.
     */
    float zoom;

    public MagnifierView(Context context) {
        super(context);
        init(context, null);
    }

    public MagnifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MagnifierView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Called from every constructor, so the view starts invisible until showMagnifier is called.
     */
    void init(Context context, AttributeSet attrs) {

        //Hide magnifier when initializing
        hideMagnifier();

        int strokeColor = DEFAULT_STROKE_COLOR;

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MagnifierView);
            /*Get border and zoom attributes from XML*/
            strokeColor = array.getColor(R.styleable.MagnifierView_strokeColor, DEFAULT_STROKE_COLOR);
            strokeWidth = array.getDimensionPixelSize(R.styleable.MagnifierView_strokeWidth, DEFAULT_BORDER_STROKE_WIDTH);
            zoom = array.getFloat(R.styleable.MagnifierView_zoom, DEFAULT_ZOOM);
            // The TypedArray must not be read after recycle, so all values are taken first.
            array.recycle();
        } else {
            strokeWidth = DEFAULT_BORDER_STROKE_WIDTH;
            zoom = DEFAULT_ZOOM;
        }

        //Setup Magnifier's border paint and color
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        //Setup Circle area that's cut to draw bitmap within circular area
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setColor(Color.TRANSPARENT);

        //Setup black paint that's drawn outside the bitmap edge
        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);

        /*
         * Draw this view on a software layer so clearPaint can cut
         * the area outside the circle
         */
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Set magnifier's border width in pixels.
     * You may need to change magnifier view's radius too.
     *
     * @param strokeWidth width of border that's drawn around the magnifier.
     */
    public void setStrokeWidth(int strokeWidth) {

        // The path cached by createPath keeps the width used at the first draw and is not rebuilt
        // here.
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * @param strokeColor Color of magnifier border
     */
    public void setStrokeColor(int strokeColor) {
        paint.setColor(strokeColor);
    }

    /**
     * Set magnifier's zoom level.
     *
     * @param zoom magnifier's zoom level. 2f means 200% 1.5f means 150%..
     */
    public void setZoom(float zoom) {
        // Takes effect on the next showMagnifier or drawMagnifier call, which rebuilds the image
        // matrix.
        this.zoom = zoom;
    }

    /**
     * focusX and focusY are the touched point in scaled host coordinates. For example,
     * with width 200, zoom 2 and focusX 50, MTRANS_X is 100 - 100 = 0, so that point lands at
     * the magnifier's centre.
     */
    private void moveMagnifierPosition(float x, float y, int focusX, int focusY) {
        // Requires FrameLayout.LayoutParams, otherwise the cast throws. magnifierInWindow is only
        // set by showMagnifier, so that must run before drawMagnifier.
        if (magnifierInWindow.contains(x, y)) {
            if (alignLeft) {
                ((FrameLayout.LayoutParams) getLayoutParams()).gravity = Gravity.END;
                alignLeft = false;
                requestLayout();
            }
        } else {
            if (!alignLeft) {
                ((FrameLayout.LayoutParams) getLayoutParams()).gravity = Gravity.START;
                requestLayout();
                alignLeft = true;
            }
        }
        Matrix drawMatrix;
        float[] matrixValues = new float[9];

        // Only scale and translation are replaced. The other matrix entries keep their current
        // values.
        drawMatrix = getImageMatrix();
        drawMatrix.getValues(matrixValues);
        matrixValues[Matrix.MSCALE_X] = scaleX * zoom;
        matrixValues[Matrix.MSCALE_Y] = scaleY * zoom;
        matrixValues[Matrix.MTRANS_X] = getWidth() / 2f - (focusX) * zoom;
        matrixValues[Matrix.MTRANS_Y] = getHeight() / 2f - (focusY) * zoom;
        drawMatrix.setValues(matrixValues);
        /*
         * Change magnifier position and it's drawble matrix whenever user touches
         * the event
         */
        setImageMatrix(drawMatrix);
        /*call invalidate to draw magnifier again*/
        invalidate();
    }

    /**
     * Initialize magnifier view by setting its drawable to cropped portion
     * of a view or Bitmap. Make sure this method is called whenever user touches
     * to view.
     *
     * @param previewBitmap Bitmap that's matrix will be changes whenever user
     *                      moves his finger on a view
     * @param scaleX        scaleX of Bitmap drawn in ImageView. Calculate it with:
     *                      available width depending on orientation/ width of bitmap
     * @param scaleY        scaleY of Bitmap drawn in ImageView. Calculate it with:
     *                      available height depending on orientation/height of bitmap
     */
    public void setBitmap(Bitmap previewBitmap, float scaleX, float scaleY) {
        // The bitmap becomes the drawable here. moveMagnifierPosition then only changes its
        // matrix.
        this.setImageBitmap(previewBitmap);
        this.previewBitmap = previewBitmap;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * This is the most important method in this class which is
     * used to show magnifier.
     *
     * @param x       finger's x position in window
     * @param y       finger's y position in window
     */
    public void showMagnifier(float x, float y, int focusX, int focusY) {
        // Computed once, while gravity is still START, so it always describes the START position.
        // Both branches of moveMagnifierPosition compare against that area. Later moves or resizes
        // of the view are not picked up.
        if (magnifierInWindow == null) {
            int[] coords = new int[2];
            this.getLocationInWindow(coords);
            // For example, width 300 gives an extra margin of 60, so the area spans 420.
            int size = this.getMeasuredWidth();
            int extra = Math.round(size * 0.2F);
            /*
             * Area in window that contains the magnifier, enlarged by 20% of
             * its width on each side
             */
            magnifierInWindow = new RectF(
                    coords[0] - extra,
                    coords[1] - extra,
                    coords[0] + size + extra,
                    coords[1] + size + extra);
        }

        moveMagnifierPosition(x, y, focusX, focusY);
        // The matrix is set before the view becomes visible, so the first visible frame shows the
        // touched area.
        setVisibility(View.VISIBLE);

    }

    /**
     * Only moves the contents. Visibility is left as it is.
     */
    public void drawMagnifier(float x, float y, int focusX, int focusY) {
        moveMagnifierPosition(x, y, focusX, focusY);
    }

    /**
     * Hide magnifier view.
     */
    public void hideMagnifier() {
        setVisibility(View.INVISIBLE);
    }

    /**
     * Create a path that covers the view outside the magnifier circle
     *
     * @param radius inner circle's radius
     */
    private void createPath(float radius) {

        /*Path isn't a memory intensive object but repeatedly creating an object in onDraw()
         * method is not a good idea. That's why it's called only once. if path is null*/
        if (path == null) {
            // Built once and cached, using the size at the first draw. The rectangle runs CCW and
            // the circle CW, so under the default winding fill the circle becomes a hole and only
            // the area outside it is cleared.
            path = new Path();

            /*This rectangle has the smaller circle dug out of it to create the final shape*/
            path.addRect(0, 0, this.getWidth(), this.getHeight(), Path.Direction.CCW);
            /*Magnifier*/
            path.addCircle(radius, radius, radius - strokeWidth / 2f, Path.Direction.CW);

        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The centre uses the width for both axes, so the view is expected to be square.
        float magnifierRadius = this.getWidth() / 2f;

        /*Draw filled black circle on canvas for round corners and
        to avoid artifacts when draw ing circular bitmap*/
        canvas.drawCircle(magnifierRadius, magnifierRadius,
                magnifierRadius - strokeWidth / 2f, blackPaint);

        /*Draw bitmap on canvas*/
        super.onDraw(canvas);

        /*
         * Create circular shape that's slightly smaller than the bitmap edge
         * to draw outer edges of magnifier
         */
        createPath(magnifierRadius);

        /*Here we cut a circle from our Bitmap to fill a smaller circular area*/
        canvas.drawPath(path, clearPaint);

        //Draw the border and a small circle marking the touched point
        canvas.drawCircle(magnifierRadius, magnifierRadius, magnifierRadius - strokeWidth / 2f, paint);
        // Marks the touched point with a circle of 15% of the radius. For example, width 200 gives
        // 15 px.
        canvas.drawCircle(magnifierRadius, magnifierRadius, magnifierRadius * 0.15f, paint);
    }

}
