/*
 * Draws a four-corner selection shape over an ImageView, lets the user drag its corners, edges or
 * the whole shape, and maps the result back into bitmap pixel coordinates. imageWasUpdated derives
 * limitRect (the image's on-screen area in this view's coordinates) from the ImageView's image
 * matrix, view scale, margins and padding, then places the points from preset points, from the
 * previous selection's proportions, or as the full limit rectangle. onTouch routes each gesture to
 * moveCorner, moveEdge or movePolygon, all of which clamp to limitRect, and onDraw shades the
 * outside and tints a non-convex shape. processResult undoes the view rotation and scale and
 * divides by the image matrix to get bitmap points. Nothing works until setImageView and
 * setLifecycle have both been called and the view is attached and laid out, and lifecycle start
 * and stop add and remove the ImageView layout listener.
 */
package com.peldatec.chinascanandtranslate.customview.bounds;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.customview.MagnifierView;

/**
 * The view is its own touch listener; a listener passed to setOnTouchListener is only stored and
 * is called from onTouch with its return value ignored.
 */
public class BoundsView extends View implements View.OnTouchListener, View.OnLayoutChangeListener,
        LifecycleObserver {
    ImageView imageView;
    Bitmap imageBitmap;
    MagnifierView magnifierView;
    /**
     * The image's displayed area in this view's coordinates; every drag clamps points into it and
     * results are measured relative to it.
     */
    Rect limitRect;
    Path path;
    Paint borderPaint;
    Paint cornerPaint;
    Path externalPath;
    Paint backgroundPaint;
    Paint errorPaint;
    /**
     * Corners in view coordinates. When built from a rectangle they run clockwise from top-left,
     * and edge i always joins points[i] to points[(i + 1) % 4].
     */
    Point[] points = new Point[4];

    /**
     * Offset from the finger to the grabbed corner, or to the first endpoint of the grabbed edge,
     * taken at ACTION_DOWN so the point does not jump under the finger; zero for whole-shape
     * drags.
     */
    float deltaX;
    float deltaY;
    /**
     * Previous finger position for whole-shape drags, which move by the change since the last
     * event.
     */
    float lastX;
    float lastY;
    /**
     * Index of the grabbed corner, or -1 after isTouchCorner misses; ACTION_MOVE checks this
     * before currentEdge.
     */
    int currentCorner;
    /**
     * Index a of the grabbed edge from points[a] to points[(a + 1) % 4], or -1 after isTouchEdge
     * misses.
     */
    int currentEdge = -1;
    /**
     * Indices of the extreme points written by findPolygonMargins; movePolygon reads them for
     * clamping and processResult reads them for the bounding box, and both writers overwrite the
     * same fields.
     */
    int leftPointIndex;
    int topPointIndex;
    int rightPointIndex;
    int bottomPointIndex;

    /**
     * True while a gesture that began on a corner, an edge or inside the shape is in progress;
     * ACTION_MOVE does nothing otherwise.
     */
    boolean isActive;
    /**
     * Refreshed only in onDraw, so processResult judges the shape as it was last drawn.
     */
    boolean isPathConvex;
    /**
     * Preset corners in bitmap pixels, waiting for the next successful imageWasUpdated, which uses
     * them once and clears them.
     */
    Point[] defaultPoints;

    /**
     * Set by resetPoints and cleared only when imageWasUpdated succeeds, so a reset requested
     * before the view is ready is kept for later.
     */
    boolean needResetBounds;
    boolean isRectangularMode;

    Lifecycle mLifecycle;

    View.OnTouchListener onTouchListener;
    int touchCornerRadius;
    float edgeCursorWidth;


    static final int DEFAULT_BORDER_COLOR = Color.RED;
    static final int DEFAULT_CORNER_COLOR = Color.RED;
    /**
     * Converted with the system display density when the class loads, e.g. density 3 gives 120 px
     * for 40 dp.
     */
    static final int DEFAULT_EDGE_CURSOR_WIDTH = dpToPx(40);
    static final int DEFAULT_TOUCH_RADIUS = dpToPx(24);
    static final int DEFAULT_CORNER_RADIUS = dpToPx(8);
    static final int DEFAULT_BORDER_STROKE_WIDTH = dpToPx(1);
    /**
     * Alpha out of 255 for the dim shade drawn outside the selection.
     */
    static final int BACKGROUND_ALPHA = 50;


    int cornerRadius;
    private OnPointsChangeListener mOnPointsChangeListener;

    public BoundsView(Context context) {
        super(context);
        init(context, null);
    }

    public BoundsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BoundsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * Takes each styled attribute when present and falls back to the defaults otherwise; without
     * attributes isRectangularMode keeps its field default of false.
     */
    void init(Context context, AttributeSet attrs) {

        int borderColor = DEFAULT_BORDER_COLOR;
        int cornerColor = DEFAULT_CORNER_COLOR;
        edgeCursorWidth = DEFAULT_EDGE_CURSOR_WIDTH;
        int borderStrokeWidth = DEFAULT_BORDER_STROKE_WIDTH;
        cornerRadius = DEFAULT_CORNER_RADIUS;
        touchCornerRadius = DEFAULT_TOUCH_RADIUS;

        if (attrs != null) {
            // Recycled below once read, so the array is not held after init.
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.BoundsView);

            borderColor = arr.getColor(R.styleable.BoundsView_borderColor, DEFAULT_BORDER_COLOR);
            cornerColor = arr.getColor(R.styleable.BoundsView_cornerColor, DEFAULT_CORNER_COLOR);
            borderStrokeWidth = arr.getDimensionPixelSize(R.styleable.BoundsView_borderStrokeWidth,
                    DEFAULT_BORDER_STROKE_WIDTH);
            cornerRadius =
                    arr.getDimensionPixelSize(R.styleable.BoundsView_cornerRadius, DEFAULT_CORNER_RADIUS);
            touchCornerRadius = arr.getDimensionPixelSize(R.styleable.BoundsView_touchCornerRadius
                    , DEFAULT_TOUCH_RADIUS);
            edgeCursorWidth =
                    arr.getDimensionPixelSize(R.styleable.BoundsView_edgeCursorWidth, DEFAULT_EDGE_CURSOR_WIDTH);
            isRectangularMode = arr.getBoolean(R.styleable.BoundsView_isRectangularMode, false);

            arr.recycle();
        }

        this.limitRect = new Rect();
        this.path = new Path();
        this.externalPath = new Path();

        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPaint.setColor(borderColor);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(borderStrokeWidth);

        this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.backgroundPaint.setColor(Color.argb(BACKGROUND_ALPHA, 0, 0, 0));

        this.errorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.errorPaint.setColor(Color.argb(50, 255, 0, 0));

        this.cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.cornerPaint.setColor(cornerColor);
        // Twice the radius with a round cap, so edge cursors drawn with this paint are as thick as
        // the corner dots.
        this.cornerPaint.setStrokeWidth(cornerRadius * 2);
        this.cornerPaint.setStrokeCap(Paint.Cap.ROUND);

        // Registers through super because this class's own setOnTouchListener only stores an
        // external listener.
        super.setOnTouchListener(this);
    }


    /**
     * While started, layout changes of the ImageView rerun imageWasUpdated through onLayoutChange.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onResume() {

        if (imageView != null) {
            imageView.addOnLayoutChangeListener(this);
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onPause() {
        if (imageView != null) {
            imageView.removeOnLayoutChangeListener(this);
        }
    }

    /**
     * Removes itself from any earlier lifecycle so only one drives it, then resets, since a null
     * lifecycle had kept isNotReady true.
     */
    public void setLifecycle(LifecycleOwner owner) {
        if (mLifecycle != null) mLifecycle.removeObserver(this);
        mLifecycle = owner.getLifecycle();
        mLifecycle.addObserver(this);
        resetPoints();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    public void setCornerColor(int color) {
        cornerPaint.setColor(color);
    }

    public void setEdgeCursorWidth(int width) {
        edgeCursorWidth = width;
    }

    /**
     * When rectangular mode is switched on and the view is ready, a selection that is not already
     * full is replaced by the full limit rectangle, giving moveCorner's rectangular branch an
     * axis-aligned shape where neighbours share x or y.
     */
    public void setRectangularMode(boolean isRectangularMode) {
        this.isRectangularMode = isRectangularMode;
        if (!isNotReady() && isRectangularMode() && !isFullSelected()) resetToLimits();
    }

    public boolean isRectangularMode() {
        return isRectangularMode;
    }

    public void setBorderStrokeWidth(int width) {
        borderPaint.setStrokeWidth(width);
    }

    /**
     * Raises the touch radius to at least the drawn radius, so the whole visible dot can be
     * grabbed.
     */
    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        cornerPaint.setStrokeWidth(radius * 2);
        if (touchCornerRadius < radius) {
            setTouchCornerRadius(radius);
        }
    }

    public void setTouchCornerRadius(int radius) {
        this.touchCornerRadius = radius;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        invalidate();
    }

    /**
     * Detaches the layout listener from the old ImageView before swapping; it reattaches now only
     * if the lifecycle is already started, otherwise ON_START does it.
     */
    public void setImageView(ImageView imageView) {
        onPause();
        this.imageView = imageView;
        resetPoints();
        if (mLifecycle != null && mLifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) onResume();
    }

    /**
     * Sets the four corners clockwise from top-left onto limitRect, which imageWasUpdated must
     * already have set.
     */
    public void resetToLimits() {
        points[0] = new Point(limitRect.left, limitRect.top);
        points[1] = new Point(limitRect.right, limitRect.top);
        points[2] = new Point(limitRect.right, limitRect.bottom);
        points[3] = new Point(limitRect.left, limitRect.bottom);
        invalidate();
    }

    /**
     * Divides the caller's points in place from area units to preview units, e.g. scaling 2 turns
     * (400, 300) into (200, 150). An x of -1 in the first point leaves the preset unchanged;
     * otherwise the points wait as defaultPoints if the view is not ready.
     */
    public void setPoints(Point[] points, float scalingAreaToPreview) {
        if (points == null) {
            return;
        }
        if (points[0].x != -1) {
            if (scalingAreaToPreview != 1) {
                for (Point point : points) {
                    point.x = Math.round((float) point.x / scalingAreaToPreview);
                    point.y = Math.round((float) point.y / scalingAreaToPreview);
                }
            }
            this.defaultPoints = points;
            imageWasUpdated();
        }
    }


    public void setMagnifier(MagnifierView magnifier) {
        this.magnifierView = magnifier;
    }


    /**
     * Uses a minimum side of one bitmap pixel.
     */
    public void sendResult(BoundsViewInterface boundsViewListener) {
        sendResult(boundsViewListener, 1);
    }

    public void sendResult(BoundsViewInterface boundsViewListener,
                           int minimumAllowedLengthOfTheSelectedArea) {
        processResult(boundsViewListener, minimumAllowedLengthOfTheSelectedArea);
    }

    public Point[] getResultPoints() {
        return getResultPoints(1);
    }

    public Point[] getResultPoints(int minimumAllowedLengthOfTheSelectedArea) {
        return processResult(null, minimumAllowedLengthOfTheSelectedArea);
    }

    /**
     * Returns null and reports onBoundsError(false) when not ready, not convex or too small, and
     * onBoundsError(true) when the whole image is selected. Otherwise it copies the points, undoes
     * view rotation and scale around the ImageView centre, maps to bitmap pixels and checks the
     * bounding box.
     */
    private Point[] processResult(BoundsViewInterface boundsViewListener,
                                  int minimumAllowedLengthOfTheSelectedArea) {
        if (isNotReady() || !isPathConvex) {
            if (boundsViewListener != null) {
                boundsViewListener.onBoundsError(false);
            }
            return null;
        } else if (isFullSelected()) {
            if (boundsViewListener != null) {
                boundsViewListener.onBoundsError(true);
            }
            return null;
        } else {
            // The cast requires the ImageView to sit in a FrameLayout; other layout params throw
            // ClassCastException.
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) imageView.getLayoutParams();

            // Works on copies so the on-screen corners stay untouched.
            Point[] resultPoints = new Point[points.length];

            for (int i = 0; i < points.length; i++) {
                resultPoints[i] = new Point(points[i]);
            }

            // Centre of the ImageView in this view's coordinates, the pivot for both rotation and
            // scale.
            PointF centerViewPoint = new PointF(imageView.getWidth() / 2f + layoutParams.leftMargin,
                    imageView.getHeight() / 2f + layoutParams.topMargin);

            float rotation = imageView.getRotation();

            // The view rotates its content clockwise on screen, and rotateRect turns points
            // counterclockwise by the same angle, returning them to the unrotated frame.
            if (rotation % 360 != 0) {
                rotateRect(resultPoints, centerViewPoint, (float) Math.toRadians(rotation));
            }

            float scalingX = imageView.getScaleX();
            float scalingY = imageView.getScaleY();

            // Shrinks each offset from the centre by the view scale, undoing the scale applied
            // about the centre.
            if (scalingX != 1 || scalingY != 1) resetScaleRect(resultPoints, centerViewPoint,
                    scalingX, scalingY);
            transformRectPointsToBitmapPoints(resultPoints);
            // Recomputes the extreme indices on the bitmap points, overwriting those movePolygon
            // uses until the next touch inside the shape recomputes them.
            findPolygonMargins(resultPoints);

            int left = resultPoints[leftPointIndex].x;
            int top = resultPoints[topPointIndex].y;
            int right = resultPoints[rightPointIndex].x;
            int bottom = resultPoints[bottomPointIndex].y;

            // Compares bounding-box sides in bitmap pixels, e.g. a 100 by 5 box fails a minimum of
            // 10.
            if (right - left < minimumAllowedLengthOfTheSelectedArea ||
                    bottom - top < minimumAllowedLengthOfTheSelectedArea) {
                if (boundsViewListener != null) {
                    boundsViewListener.onBoundsError(false);
                }
                return null;
            }
            if (boundsViewListener != null) {
                boundsViewListener.onBounds(new Rect(left,
                        top,
                        right,
                        bottom), resultPoints);
            }
            return resultPoints;
        }
    }

    /**
     * isNotReady requires attachment, so the reset is retried once attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resetPoints();
    }

    /**
     * True while any input needed for the geometry is missing: image view, drawable, lifecycle,
     * attachment or a laid-out size.
     */
    private boolean isNotReady() {
        return imageView == null || imageView.getDrawable() == null || mLifecycle == null
                || !isAttachedToWindow() || imageView.getWidth() == 0 || imageView.getHeight() == 0;
    }

    /**
     * Returns false and changes nothing until ready. The drawable must be a BitmapDrawable, since
     * the cast would otherwise throw.
     */
    public boolean imageWasUpdated() {

        if (isNotReady()) {
            return false;
        }

        imageBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

        float[] values = new float[9];
        // MTRANS_X/Y give the drawn image's offset inside the ImageView, so the image spans from
        // that offset to width minus it.
        imageView.getImageMatrix().getValues(values);

        cornerPaint.setStrokeWidth(cornerRadius * 2);

        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) imageView.getLayoutParams();

        // getPaddingTop serves as the inset on every side in these formulas.
        int paddingTop = imageView.getPaddingTop();

        float scaleX = imageView.getScaleX();
        float scaleY = imageView.getScaleY();

        // View scaling about the centre pushes each image edge out by (scale - 1) times half the
        // drawn size. Example: width 1000, no padding, MTRANS_X 100, scale 1.5 gives drawn width
        // 800 and deltaX 200, so left is -100 and right 1100 before margins.
        float deltaX = ((scaleX - 1) * (imageView.getWidth() - paddingTop - values[Matrix.MTRANS_X] * 2)) / 2;
        float deltaY = ((scaleY - 1) * (imageView.getHeight() - paddingTop - values[Matrix.MTRANS_Y] * 2)) / 2;

        float left = values[Matrix.MTRANS_X] - deltaX + layoutParams.leftMargin + paddingTop;
        float top = values[Matrix.MTRANS_Y] - deltaY + layoutParams.topMargin + paddingTop;

        float right = imageView.getWidth() - paddingTop - values[Matrix.MTRANS_X] + deltaX + layoutParams.leftMargin;
        float bottom =
                imageView.getHeight() - paddingTop - values[Matrix.MTRANS_Y] + deltaY + layoutParams.topMargin;

        Bitmap magnifierBitmap = null;

        // At 90 or 270 degrees the rectangle's width and height swap about its centre. Example:
        // 0..400 by 0..300 has centre (200, 150) and becomes 50..350 by -50..350.
        if (imageView.getRotation() % 180 != 0) {

            float centerX = (left + right) / 2;
            float centerY = (top + bottom) / 2;

            float newLeft = centerX - (centerY - top);
            float newRight = centerX + (centerY - top);
            float newTop = centerY - (centerX - left);
            float newBottom = centerY + (centerX - left);

            left = newLeft;
            right = newRight;
            top = newTop;
            bottom = newBottom;

            // The magnifier gets a rotated copy so its pixels match the rotated display.
            if (magnifierView != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(imageView.getRotation());
                magnifierBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(),
                        imageBitmap.getHeight(),
                        matrix, true);
            }

        } else if (magnifierView != null) {
            // A mutable ARGB_8888 copy, so the magnifier does not share the displayed bitmap.
            magnifierBitmap = imageBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        // Preset points win; otherwise the old selection is kept by proportion unless a reset is
        // pending or it covered everything, in which case it becomes the new full rectangle.
        // Short-circuiting skips isFullSelected when a reset is pending.
        if (defaultPoints != null) {
            updateBoundsWithDefaultPoints(Math.round(left), Math.round(top), Math.round(right),
                    Math.round(bottom));
        } else if (!needResetBounds && !isFullSelected()) {
            updateBoundsWithSaveSelectedRect(Math.round(left), Math.round(top), Math.round(right),
                    Math.round(bottom));
        } else {
            updateBounds(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
        }

        // The ratios are display pixels per bitmap pixel in each axis.
        if (magnifierBitmap != null) {
            magnifierView.setBitmap(magnifierBitmap,
                    ((float) limitRect.width() / magnifierBitmap.getWidth()),
                    ((float) limitRect.height() / magnifierBitmap.getHeight()));
        }
        // Cleared only here, after a successful update.
        needResetBounds = false;
        invalidate();
        return true;
    }

    /**
     * Asks for a full-rectangle selection; if not ready, needResetBounds stays set for the next
     * successful update.
     */
    public void resetPoints() {
        needResetBounds = true;
        imageWasUpdated();
    }

    /**
     * Matches only when both diagonals equal the limit diagonal exactly as doubles and corner 0
     * differs from its neighbours; positions are not compared, so any shape with those diagonal
     * lengths counts.
     */
    public boolean isFullSelected() {
        double limitRectDiagonal =
                Math.sqrt(Math.pow(limitRect.width(), 2) + Math.pow(limitRect.height(), 2));
        double boundsDiagonal1 = Math.sqrt(Math.pow(points[2].x - points[0].x, 2) +
                        Math.pow(points[2].y - points[0].y, 2));
        double boundsDiagonal2 = Math.sqrt(Math.pow(points[3].x - points[1].x, 2) +
                (Math.pow(points[3].y - points[1].y, 2)));

        return (limitRectDiagonal == boundsDiagonal1 && limitRectDiagonal == boundsDiagonal2) &&
                !points[0].equals(points[1]) && !points[0].equals(points[3]);
    }

    /**
     * Makes limitRect and the corners the same rectangle, clockwise from top-left.
     */
    private void updateBounds(int left, int top, int right, int bottom) {
        this.limitRect.left = left;
        this.limitRect.top = top;
        this.limitRect.right = right;
        this.limitRect.bottom = bottom;

        points[0] = new Point(left, top);
        points[1] = new Point(right, top);
        points[2] = new Point(right, bottom);
        points[3] = new Point(left, bottom);
    }

    /**
     * Maps preset bitmap points to view coordinates: bitmap scale from the image matrix, then view
     * scale, offset by limitRect's top-left. Example: MSCALE 0.5, view scale 2, preset (100, 40),
     * limit top-left (10, 20) gives (110, 60).
     */
    private void updateBoundsWithDefaultPoints(int left, int top, int right, int bottom) {
        this.limitRect.left = left;
        this.limitRect.top = top;
        this.limitRect.right = right;
        this.limitRect.bottom = bottom;

        float scaleX = imageView.getScaleX();
        float scaleY = imageView.getScaleY();

        float[] values = new float[9];
        imageView.getImageMatrix().getValues(values);

        for (int i = 0; i < points.length; i++) {
            points[i] = new Point();
            points[i].x = (limitRect.left + Math.round(defaultPoints[i].x * values[Matrix.MSCALE_X]
                    * scaleX));
            points[i].y = (limitRect.top + Math.round(defaultPoints[i].y * values[Matrix.MSCALE_Y]
                    * scaleY));
        }
        // Clearing the preset makes later updates keep the user's selection instead.
        defaultPoints = null;
        invalidate();
    }


    /**
     * Stores each corner as a fraction of the old limitRect, then reapplies it to the new one.
     * Example: old limit 0..200, x 50 is 0.25; new limit 100..500 gives 100 + 400 * 0.25 = 200.
     */
    private void updateBoundsWithSaveSelectedRect(int left, int top, int right, int bottom) {

        float[][] proportion = new float[2][points.length];

        for (int i = 0; i < points.length; i++) {
            proportion[0][i] = (float) (points[i].x - limitRect.left) / limitRect.width();
            proportion[1][i] = (float) (points[i].y - limitRect.top) / limitRect.height();
        }

        this.limitRect.left = left;
        this.limitRect.top = top;
        this.limitRect.right = right;
        this.limitRect.bottom = bottom;

        for (int i = 0; i < points.length; i++) {
            points[i].x = Math.round(limitRect.left + (limitRect.width() * proportion[0][i]));
            points[i].y = Math.round(limitRect.top + (limitRect.height() * proportion[1][i]));
        }
    }

    /**
     * Divides each offset from the centre by the scale, e.g. centre 500, x 800, scale 2 gives 650.
     */
    void resetScaleRect(Point[] editablePoints, PointF centerPoint, float scalingX,
                        float scalingY) {
        float extendX = 1 / scalingX;
        float extendY = 1 / scalingY;

        for (Point point : editablePoints) {
            point.x = Math.round(centerPoint.x + (point.x - centerPoint.x) * extendX);
            point.y = Math.round(centerPoint.y + (point.y - centerPoint.y) * extendY);
        }
    }

    /**
     * Angles are measured with y flipped so positive means counterclockwise on screen; each point
     * keeps its distance from the centre while its angle grows by rotation radians.
     */
    void rotateRect(Point[] editablePoints, PointF centerPoint, float rotation) {

        for (Point point : editablePoints) {

            double k = Math.atan2(centerPoint.y - point.y, point.x - centerPoint.x);
            double t = k + rotation;
            double l = getDistance(centerPoint.x, centerPoint.y, point.x, point.y);
            point.x = Math.round(centerPoint.x + (float) (l * Math.cos(t)));
            point.y = Math.round(centerPoint.y - (float) (l * Math.sin(t)));
        }
    }

    /**
     * Subtracts the image origin in this view (translation, margin, padding), divides by the image
     * matrix scale and clamps to 0..size. Example: origin 100, MSCALE 0.5, x 300 gives 400.
     */
    void transformRectPointsToBitmapPoints(Point[] editablePoints) {

        float[] values = new float[9];
        imageView.getImageMatrix().getValues(values);

        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) imageView.getLayoutParams();
        float resultLeft = values[Matrix.MTRANS_X] + layoutParams.leftMargin + imageView.getPaddingTop();
        float resultTop = values[Matrix.MTRANS_Y] + layoutParams.topMargin + imageView.getPaddingTop();

        for (Point point : editablePoints) {

            point.x =
                    Math.max(0, Math.min(imageBitmap.getWidth(),
                            Math.round((point.x - resultLeft) / values[Matrix.MSCALE_X])));
            point.y =
                    Math.max(0, Math.min(imageBitmap.getHeight(),
                            Math.round((point.y - resultTop) / values[Matrix.MSCALE_Y])));
        }
    }

    /**
     * Picks the nearest corner, lower index on ties, and accepts it only within touchCornerRadius;
     * a miss sets currentCorner to -1, which ACTION_MOVE relies on.
     */
    boolean isTouchCorner(float x, float y) {
        double dist = getDistance(points[0].x, points[0].y, x, y);
        int index = 0;
        double tempDist;

        for (int i = 1; i < points.length; i++) {
            tempDist = getDistance(points[i].x, points[i].y, x, y);
            if (tempDist < dist) {
                dist = tempDist;
                index = i;
            }
        }

        if (dist <= touchCornerRadius) {
            currentCorner = index;
            return true;
        } else {
            currentCorner = -1;
            return false;
        }
    }

    /**
     * Tests edges in order 0 to 3 and takes the first hit. Only touches near an edge's middle pass
     * the first check, radius edgeCursorWidth / 2 + touchCornerRadius, and then the distance to
     * the edge's line must be within touchCornerRadius.
     */
    boolean isTouchEdge(float x, float y) {
        int a, b;

        for (int i = 0; i < 4; i++) {

            a = i;
            if (i != 3) {
                b = i + 1;
            } else {
                b = 0;
            }

            float avgX = (points[a].x + points[b].x) / 2f;
            float avgY = (points[a].y + points[b].y) / 2f;
            double centerDistance = getDistance(avgX, avgY, x, y);

            if (centerDistance < (edgeCursorWidth / 2 + touchCornerRadius)) {
                double p1P1 = getDistance(points[a].x, points[a].y, x, y);
                double p1P2 = getDistance(points[a].x, points[a].y, points[b].x, points[b].y);
                double p2P2 = getDistance(points[b].x, points[b].y, x, y);

                // distance from the touch to the edge line, via Heron's formula for the triangle area
                double semiPerimeter = (p1P1 + p1P2 + p2P2) / 2;
                // Example: edge (0, 0) to (100, 0) and touch (50, 10) give sides about 51, 100 and
                // 51, and twice the area over the base 100 is 10.
                double distance = (2 * Math.sqrt(semiPerimeter * (semiPerimeter - p1P1) * (semiPerimeter - p1P2) * (semiPerimeter - p2P2))) / p1P2;

                if (distance <= touchCornerRadius) {
                    currentEdge = a;
                    return true;
                }
            }
        }
        currentEdge = -1;
        return false;
    }


    /**
     * Returns early until ready and resets lazily if the corners were never built, drawing nothing
     * that frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isNotReady()) return;

        if (points[0] == null) {
            resetPoints();
            return;
        }

        path.reset();
        path.moveTo(points[0].x, points[0].y);
        path.lineTo(points[1].x, points[1].y);
        path.lineTo(points[2].x, points[2].y);
        path.lineTo(points[3].x, points[3].y);
        path.close();

        // Recomputed each frame; processResult refuses to return points while this is false.
        isPathConvex = path.isConvex();

        externalPath.reset();
        externalPath.addRect(limitRect.left,
                limitRect.top,
                limitRect.right,
                limitRect.bottom,
                Path.Direction.CCW);
        // Even-odd fill of the limit rectangle plus the selection shades only the area inside
        // limitRect and outside the selection.
        externalPath.addPath(path);
        externalPath.setFillType(Path.FillType.EVEN_ODD);

        canvas.drawPath(externalPath, backgroundPaint);

        // A self-crossing or otherwise non-convex shape is tinted to show it cannot be used.
        if (!isPathConvex) {
            canvas.drawPath(path, errorPaint);
        }

        canvas.drawPath(path, borderPaint);

        // Handles appear only when enabled, matching onTouch, which ignores input when disabled.
        if (isEnabled()) {
            canvas.drawCircle(points[0].x, points[0].y, cornerRadius, cornerPaint);
            canvas.drawCircle(points[1].x, points[1].y, cornerRadius, cornerPaint);
            canvas.drawCircle(points[2].x, points[2].y, cornerRadius, cornerPaint);
            canvas.drawCircle(points[3].x, points[3].y, cornerRadius, cornerPaint);

            // Edge cursors are hidden in rectangular mode, where onTouch does not grab edges
            // either.
            if (!isRectangularMode()) {
                drawEdgeCursor(canvas, points[0].x, points[0].y, points[1].x, points[1].y);
                drawEdgeCursor(canvas, points[1].x, points[1].y, points[2].x, points[2].y);
                drawEdgeCursor(canvas, points[2].x, points[2].y, points[3].x, points[3].y);
                drawEdgeCursor(canvas, points[3].x, points[3].y, points[0].x, points[0].y);
            }
        }
    }

    /**
     * Stores the listener instead of registering it, so init's registration of this class stays in
     * place.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        this.onTouchListener = l;
    }

    /**
     * Draws a segment edgeCursorWidth long centred on the edge's midpoint, only when the edge is
     * longer than that plus four corner radii. Example: edge (0, 0) to (200, 0) with width 40
     * draws 80..120.
     */
    private void drawEdgeCursor(Canvas canvas, float x1, float y1, float x2, float y2) {
        float distance = (float) getDistance(x1, y1, x2, y2);
        float minDistance = edgeCursorWidth + cornerRadius * 4;
        if (minDistance < distance) {
            float dx = (x2 - x1) * edgeCursorWidth / distance;
            x1 = ((x1 + x2 - dx) * 0.5f);
            x2 = x1 + dx;

            float dy = (y2 - y1) * edgeCursorWidth / distance;
            y1 = ((y1 + y2 - dy) * 0.5f);
            y2 = y1 + dy;

            canvas.drawLine(x1, y1, x2, y2, cornerPaint);
        }
    }

    /**
     * Clamps only on the side the corner is moving toward: moving right caps x at limitRect.right,
     * otherwise x is floored at limitRect.left, and likewise for y.
     */
    void moveCorner(float x, float y) {
        int xEdge;
        int yEdge;

        if (points[currentCorner].x < x) {
            xEdge = Math.min(Math.round(x), limitRect.right);
        } else {
            xEdge = Math.max(Math.round(x), limitRect.left);
        }

        if (points[currentCorner].y < y) {
            yEdge = Math.min(Math.round(y), limitRect.bottom);
        } else {
            yEdge = Math.max(Math.round(y), limitRect.top);
        }

        // Keeps the shape axis-aligned: whichever neighbour shares x with the corner takes the new
        // x, and the other neighbour takes the new y. Example: corner 0 at (10, 10) with next
        // (100, 10) differing in x, so previous gets the x and next gets the y.
        if (isRectangularMode()) {

            int previous = currentCorner;

            if (currentCorner == 0) {
                previous = 3;
            } else {
                previous--;
            }

            int next = currentCorner;

            if (currentCorner == 3) {
                next = 0;
            } else {
                next++;
            }

            if (points[next].x == points[currentCorner].x) {
                points[next].x = xEdge;
                points[previous].y = yEdge;
            } else {
                points[previous].x = xEdge;
                points[next].y = yEdge;
            }
        }

        points[currentCorner].x = xEdge;
        points[currentCorner].y = yEdge;
    }

    /**
     * The target is where points[a] should go; both endpoints shift by the same dx, dy, limited so
     * the endpoint farthest in each direction stays inside limitRect.
     */
    void moveEdge(float x, float y) {
        int a = currentEdge;
        int b;

        if (a == 3) {
            b = 0;
        } else {
            b = a + 1;
        }

        float dx = x - points[a].x;
        float dy = y - points[a].y;

        if (points[a].x < x) {
            dx = Math.min(dx, limitRect.right - Math.max(points[a].x, points[b].x));
        } else {
            dx = Math.max(dx, limitRect.left - Math.min(points[a].x, points[b].x));
        }

        if (points[a].y < y) {
            dy = Math.min(dy, limitRect.bottom - Math.max(points[a].y, points[b].y));
        } else {
            dy = Math.max(dy, limitRect.top - Math.min(points[a].y, points[b].y));
        }

        points[a].x = Math.round(points[a].x + dx);
        points[a].y = Math.round(points[a].y + dy);

        points[b].x = Math.round(points[b].x + dx);
        points[b].y = Math.round(points[b].y + dy);
    }

    /**
     * Moves all corners by the change since the previous event, limited by the extreme corners
     * found at ACTION_DOWN, so the shape stops at limitRect's edges without deforming.
     */
    void movePolygon(float x, float y) {
        float dx = x - lastX;
        float dy = y - lastY;

        lastX = x;
        lastY = y;

        float axisDisplacement;

        if (dx > 0) {
            axisDisplacement = Math.min(limitRect.right - points[rightPointIndex].x, dx);

        } else {
            axisDisplacement = Math.max(limitRect.left - points[leftPointIndex].x, dx);
        }

        if (axisDisplacement != 0) {
            points[0].x = (int) (axisDisplacement + points[0].x);
            points[1].x = (int) (axisDisplacement + points[1].x);
            points[2].x = (int) (axisDisplacement + points[2].x);
            points[3].x = (int) (axisDisplacement + points[3].x);
        }


        if (dy > 0) {
            axisDisplacement = Math.min(limitRect.bottom - points[bottomPointIndex].y, dy);
        } else {
            axisDisplacement = Math.max(limitRect.top - points[topPointIndex].y, dy);
        }

        if (axisDisplacement != 0) {
            points[0].y = (int) (axisDisplacement + points[0].y);
            points[1].y = (int) (axisDisplacement + points[1].y);
            points[2].y = (int) (axisDisplacement + points[2].y);
            points[3].y = (int) (axisDisplacement + points[3].y);
        }
    }

    /**
     * Always returns true so this view keeps the gesture. The external listener sees each event
     * first, but only while enabled and ready.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!isEnabled() || isNotReady()) return true;

        if (onTouchListener != null) onTouchListener.onTouch(v, event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                float x, y;

                x = event.getX();
                y = event.getY();

                isActive = true;

                // Corners take priority over edges, edges over inside drags; edges are skipped in
                // rectangular mode.
                if (isTouchCorner(x, y)) {

                    deltaX = x - points[currentCorner].x;
                    deltaY = y - points[currentCorner].y;

                    if (magnifierView != null) {
                        // The magnifier position is given relative to limitRect, matching the
                        // bitmap scale it was given in imageWasUpdated.
                        magnifierView.showMagnifier(event.getRawX(),
                                event.getRawY(),
                                points[currentCorner].x - limitRect.left,
                                points[currentCorner].y - limitRect.top);
                    }
                } else if (!isRectangularMode() && isTouchEdge(x, y)) {

                    int a = currentEdge;
                    int b;

                    if (a == 3) {
                        b = 0;
                    } else {
                        b = a + 1;
                    }
                    int middleEdgeX = (points[a].x + points[b].x) / 2;
                    int middleEdgeY = (points[a].y + points[b].y) / 2;

                    deltaX = x - points[a].x;
                    deltaY = y - points[a].y;


                    if (magnifierView != null) {
                        magnifierView.showMagnifier(event.getRawX(),
                                event.getRawY(),
                                middleEdgeX - limitRect.left,
                                middleEdgeY - limitRect.top);
                    }

                } else if (isTouchInside(Math.round(x), Math.round(y))) {
                    deltaX = 0f;
                    deltaY = 0f;
                    lastX = x;
                    lastY = y;
                    // Finds the extreme corners once per drag for movePolygon's clamping.
                    findPolygonMargins(points);
                } else {
                    // A touch outside the shape starts nothing.
                    isActive = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (isActive) {

                    // Subtracting the down offset gives where the grabbed point should be.
                    float moveX = event.getX() - deltaX;
                    float moveY = event.getY() - deltaY;

                    if (currentCorner != -1) {
                        moveCorner(moveX, moveY);
                        if (magnifierView != null) {
                            magnifierView.drawMagnifier(event.getRawX(),
                                    event.getRawY(),
                                    points[currentCorner].x - limitRect.left,
                                    points[currentCorner].y - limitRect.top);
                        }
                    } else if (!isRectangularMode() && currentEdge != -1) {
                        moveEdge(moveX, moveY);
                        if (magnifierView != null) {
                            int a = currentEdge;
                            int b;

                            if (a == 3) {
                                b = 0;
                            } else {
                                b = a + 1;
                            }
                            int middleEdgeX = (points[a].x + points[b].x) / 2;
                            int middleEdgeY = (points[a].y + points[b].y) / 2;
                            magnifierView.showMagnifier(event.getRawX(),
                                    event.getRawY(),
                                    middleEdgeX - limitRect.left,
                                    middleEdgeY - limitRect.top);
                        }
                    } else {
                        movePolygon(moveX, moveY);
                    }
                }
                break;

            // The points-changed callback fires on every up or cancel, whether or not anything
            // moved.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                invalidate();
                isActive = false;
                if (magnifierView != null) {
                    magnifierView.hideMagnifier();
                }

                if (mOnPointsChangeListener != null) {
                    mOnPointsChangeListener.onPointsChanged();
                }
                break;
        }
        // Redraws on every event of an active gesture.
        if (isActive) {
            invalidate();
        }
        return true;
    }

    /**
     * Ties keep the lower index, because only strictly smaller or larger values replace the
     * current pick.
     */
    void findPolygonMargins(Point[] editablePoints) {
        leftPointIndex = 0;
        topPointIndex = 0;
        rightPointIndex = 0;
        bottomPointIndex = 0;

        for (int i = 1; i < editablePoints.length; i++) {
            if (editablePoints[i].x < editablePoints[leftPointIndex].x) {
                leftPointIndex = i;
            }
            if (editablePoints[i].x > editablePoints[rightPointIndex].x) {
                rightPointIndex = i;
            }
            if (editablePoints[i].y < editablePoints[topPointIndex].y) {
                topPointIndex = i;
            }
            if (editablePoints[i].y > editablePoints[bottomPointIndex].y) {
                bottomPointIndex = i;
            }
        }
    }

    // ray casting: counts how many edges a horizontal ray from the point crosses
    private boolean isTouchInside(int posX, int posY) {
        boolean isInsidePoly = false;
        for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
            if (((points[i].y > posY) != (points[j].y > posY)) && (posX < (points[j].x - points[i].x) * (posY - points[i].y) / (points[j].y - points[i].y) + points[i].x)) {
                isInsidePoly = !isInsidePoly;
            }
        }

        return isInsidePoly;
    }

    private double getDistance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    /**
     * Uses the system display density, e.g. 24 dp at density 3 is 72 px.
     */
    private static int dpToPx(float dp) {
        return Math.round(Resources.getSystem().getDisplayMetrics().density * dp);
    }

    /**
     * Refits the selection to the ImageView's new layout; when not ready it only requests a
     * redraw.
     */
    @Override public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                         int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (!imageWasUpdated()) invalidate();
    }

    /**
     * The listener is told after each finished or cancelled touch gesture.
     */
    public void setOnPointsChangeListener(OnPointsChangeListener onPointsChangeListener) {
        mOnPointsChangeListener = onPointsChangeListener;
    }

    public interface OnPointsChangeListener {
        void onPointsChanged();
    }
}
