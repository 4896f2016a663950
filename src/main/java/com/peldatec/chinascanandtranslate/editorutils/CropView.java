/*
 * Overlay drawn above an ImageView that lets the user pick a crop rectangle within the image's
 * displayed bounds, then converts it to bitmap pixels. limitRect holds the displayed image edges
 * in this view's coordinates and currentRect holds the selection. imageWasUpdated recomputes
 * limitRect from the image matrix, scale and rotation, so it must be called whenever those change.
 * Touch handling drags a corner or the whole selection inside limitRect. sendResult undoes
 * rotation and scale before mapping through the image matrix.
 */
package com.peldatec.chinascanandtranslate.editorutils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.peldatec.chinascanandtranslate.interfaces.CropViewInterface;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;
import com.peldatec.chinascanandtranslate.utils.Utils;

public class CropView extends View implements View.OnTouchListener {

    /**
     * Pixel density of the system display. The border stroke is about one density-independent
     * pixel, rounded.
     */
    final static float DENSITY = Resources.getSystem().getDisplayMetrics().density;
    final static int STROKE_WIDTH = Math.round(DENSITY);
    /**
     * Corner codes run clockwise from top-left, and handleMoveAction steps between them with ++
     * and --, so this order must be kept. CORNER_NOT_SELECTED means the whole selection is being
     * moved.
     */
    final static int CORNER_NOT_SELECTED = -1;
    final static int CORNER_TOP_LEFT = 0;
    final static int CORNER_TOP_RIGHT = 1;
    final static int CORNER_BOTTOM_RIGHT = 2;
    final static int CORNER_BOTTOM_LEFT = 3;
    /**
     * Pixel gap at which a dragged corner crosses the opposite edge and swaps to the mirrored
     * corner.
     */
    final static int MIN_SIZE_BETWEEN_MARGINS = 1;
    Paint borderPaint;
    Paint backgroundPaint;
    Paint cornerPaint;
    /**
     * Radius of the drawn corner dots, taken from the image view's top margin. Touches within
     * three times this distance grab a corner.
     */
    float cornerRadius;
    float touchCornerRadius;
    boolean isActive;
    Path path;
    ImageView imageView;
    int currentCorner;
    float lastX, lastY;
    /**
     * Offset between the finger and the grabbed corner at ACTION_DOWN. It is subtracted on each
     * move so the corner keeps that offset instead of jumping under the finger; it is zero when
     * moving the whole selection.
     */
    float deltaX, deltaY;
    /**
     * limitRect is the displayed image area. currentRect, the selection, is kept inside it by the
     * touch code.
     */
    Rect limitRect;
    Rect currentRect;

    public CropView(Context context) {
        super(context);
        init(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
        // Border and corner colours come from the saved border colour setting, mapped to a colour
        // resource.
        int currentBorderColor = SharedPreferencesUtils.getInstance(context).getInt(
                SharedPreferencesUtils.SETTINGS_BORDER_COLOR_KEY, SharedPreferencesUtils.SETTINGS_BORDER_COLOR_DEFAULT);
        int borderColor = getResources().getColor(Utils.getColorResourceID(currentBorderColor));
        limitRect = new Rect();
        currentRect = new Rect();
        path = new Path();
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(STROKE_WIDTH);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.argb(50, 0, 0, 0));
        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setColor(borderColor);
    }

    /**
     * Sets both rectangles to the same box, so the selection covers the whole image again.
     */
    void updateBounds(int left, int top, int right, int bottom) {
        limitRect.left = left;
        limitRect.top = top;
        limitRect.right = right;
        limitRect.bottom = bottom;
        currentRect.left = left;
        currentRect.top = top;
        currentRect.right = right;
        currentRect.bottom = bottom;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
        // Whichever comes second, setImageView or attachment to the window, lays out the bounds
        // for the first time and starts listening for touches.
        if (isAttachedToWindow()) {
            imageWasUpdated(true);
            setOnTouchListener(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Covers the case where the image view was set before attachment.
        if (imageView != null) {
            imageWasUpdated(true);
            setOnTouchListener(this);
        }
    }

    /**
     * Recomputes limitRect from the image view's matrix translation, padding, scale and rotation.
     * With updateToLimits, or when nothing is selected yet, the selection resets to the full
     * image; otherwise it keeps its relative position in the new bounds.
     */
    public void imageWasUpdated(boolean updateToLimits) {
        if (imageView == null) {
            return;
        }
        float[] values = new float[9];
        imageView.getImageMatrix().getValues(values);
        // The image view's top margin doubles as the dot radius and as the offset added to every
        // edge below.
        cornerRadius = ((FrameLayout.LayoutParams) imageView.getLayoutParams()).topMargin;
        touchCornerRadius = 3 * cornerRadius;
        int paddingTop = imageView.getPaddingTop();
        // The local deltaX and deltaY computed next shadow the touch-offset fields, which this
        // method leaves unchanged. The top padding is used for every side.
        float scale = imageView.getScaleX();
        // Scaling about the centre widens each side by (scale - 1) / 2 of the drawn size. E.g.
        // scale = 2, width 1000, no padding, translation 100: deltaX = 400, so left goes from 100
        // to -300 and right from 900 to 1300.
        float deltaX = (scale - 1) * (imageView.getWidth() - 2 * paddingTop - 2 * values[Matrix.MTRANS_X])
                / 2;
        float deltaY = (scale - 1) * (imageView.getHeight() - 2 * paddingTop - 2 * values[Matrix.MTRANS_Y])
                / 2;
        // Each edge is the matrix translation pushed outward by the growth from scaling, then
        // shifted by the padding and the margin. Right and bottom measure the same translation
        // from the far side.
        float left = values[Matrix.MTRANS_X] - deltaX + cornerRadius + paddingTop;
        float top = values[Matrix.MTRANS_Y] - deltaY + cornerRadius + paddingTop;
        float right = imageView.getWidth() - paddingTop - values[Matrix.MTRANS_X] + deltaX + cornerRadius;
        float bottom = imageView.getHeight() - paddingTop - values[Matrix.MTRANS_Y] + deltaY + cornerRadius;
        float rotation = imageView.getRotation();
        // At 90 or 270 degrees the box is swapped about its centre. E.g. left 100, right 500, top
        // 200, bottom 400 has centre (300, 300) and becomes left 200, right 400, top 100, bottom
        // 500.
        if (rotation % 180 != 0) {
            float centerX = (left + right) / 2f;
            float centerY = (top + bottom) / 2f;
            float tmpLeft = left;
            left = centerX - (centerY - top);
            right = centerX + (centerY - top);
            top = centerY - (centerX - tmpLeft);
            bottom = centerY + (centerX - tmpLeft);
        }
        // A selection equal to the limits means nothing was selected, so it follows the image's
        // new bounds.
        if (updateToLimits || limitRect.equals(currentRect)) {
            updateBounds(Math.round(left), Math.round(top),
                    Math.round(right), Math.round(bottom));
        } else {
            updateBoundsWithSaveSelectedRect(Math.round(left), Math.round(top),
                    Math.round(right), Math.round(bottom));
        }
        invalidate();
    }

    /**
     * Stores each selection edge as a fraction of the old limits and reapplies it to the new ones.
     * E.g. with old limits 0 to 1000, a selection left of 250 gives 0.25; new limits 100 to 500
     * then put the left edge at 100 + 400 × 0.25 = 200.
     */
    private void updateBoundsWithSaveSelectedRect(int left, int top, int right, int bottom) {
        float leftFraction = ((float) (currentRect.left - limitRect.left)) / ((float) limitRect.width());
        float topFraction = ((float) (currentRect.top - limitRect.top)) / ((float) limitRect.height());
        float rightFraction = ((float) (currentRect.right - limitRect.left)) / ((float) limitRect.width());
        float bottomFraction = ((float) (currentRect.bottom - limitRect.top)) / ((float) limitRect.height());
        limitRect.left = left;
        limitRect.top = top;
        limitRect.right = right;
        limitRect.bottom = bottom;
        currentRect.left = Math.round(limitRect.left + (limitRect.width()) * leftFraction);
        currentRect.top = Math.round(limitRect.top + (limitRect.height()) * topFraction);
        currentRect.right = Math.round(limitRect.left + (limitRect.width()) * rightFraction);
        currentRect.bottom = Math.round(limitRect.top + (limitRect.height()) * bottomFraction);
    }

    /**
     * Reports the selection in bitmap pixels through the callback. An untouched selection reports
     * onCropError(true); a box that collapses after clamping reports onCropError(false).
     */
    public void sendResult(CropViewInterface cropViewInterface) {
        if (limitRect.equals(currentRect)) {
            cropViewInterface.onCropError(true);
            return;
        }
        // Works on a copy so the on-screen selection stays unchanged.
        Rect rect = new Rect(currentRect);
        // Rotation and then scale are undone about this view's centre before the image matrix
        // mapping, which accounts for neither.
        PointF pointF = new PointF(getWidth() / 2f, getHeight() / 2f);
        float rotation = imageView.getRotation();
        if (rotation % 360 != 0) {
            rotateRect(rect, pointF, (float) Math.toRadians(rotation));
        }
        float scale = imageView.getScaleX();
        if (scale != 1) {
            resetScaleRect(rect, pointF, scale);
        }
        transformRectPointsToBitmapPoints(rect);
        // Clamping to the bitmap can leave an empty or inverted box when the selection lies
        // outside the image.
        if (rect.left < rect.right && rect.top < rect.bottom) {
            cropViewInterface.onCrop(rect.left, rect.top, rect.right, rect.bottom);
        } else {
            cropViewInterface.onCropError(false);
        }
    }

    /**
     * Maps view coordinates to bitmap pixels. It subtracts the image origin (matrix translation
     * plus margin plus top padding), divides by the matrix scale and clamps to the bitmap size.
     * E.g. translation 50, margin 20 and padding 10 give origin 80, so left 280 at scale 0.5 maps
     * to 400. The drawable must be a BitmapDrawable.
     */
    void transformRectPointsToBitmapPoints(Rect rect) {
        float[] values = new float[9];
        imageView.getImageMatrix().getValues(values);
        float left = values[Matrix.MTRANS_X] + cornerRadius + imageView.getPaddingTop();
        float top = values[Matrix.MTRANS_Y] + cornerRadius + imageView.getPaddingTop();
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        rect.left = Math.max(0, Math.round((rect.left - left) / values[Matrix.MSCALE_X]));
        rect.top = Math.max(0, Math.round((rect.top - top) / values[Matrix.MSCALE_Y]));
        rect.right = Math.min(bitmap.getWidth(), Math.round((rect.right - left) / values[Matrix.MSCALE_X]));
        rect.bottom = Math.min(bitmap.getHeight(), Math.round((rect.bottom - top) / values[Matrix.MSCALE_Y]));
    }

    /**
     * Divides each edge's distance from the centre by k. E.g. with k = 2 and centre x 500, left
     * 300 becomes 400 and right 900 becomes 700.
     */
    void resetScaleRect(Rect rect, PointF center, float k) {
        k = 1 / k;
        rect.left = Math.round(center.x + (rect.left - center.x) * k);
        rect.right = Math.round(center.x + (rect.right - center.x) * k);
        rect.top = Math.round(center.y + (rect.top - center.y) * k);
        rect.bottom = Math.round(center.y + (rect.bottom - center.y) * k);
    }

    /**
     * Rotates the four corners about the centre and returns their bounding box. Angles use an
     * upward y axis (center.y - y), so adding angleRad turns points counter-clockwise on screen.
     * That is opposite to the view's clockwise rotation, so it undoes it.
     */
    void rotateRect(Rect rect, PointF center, float angleRad) {
        double angleFromTopLeft = Math.atan2(center.y - rect.top, rect.left - center.x);
        angleFromTopLeft += angleRad;
        double angleFromTopRight = Math.atan2(center.y - rect.top, rect.right - center.x);
        angleFromTopRight += angleRad;
        double angleFromBottomRight = Math.atan2(center.y - rect.bottom, rect.right - center.x);
        angleFromBottomRight += angleRad;
        double angleFromBottomLeft = Math.atan2(center.y - rect.bottom, rect.left - center.x);
        angleFromBottomLeft += angleRad;
        float len = (float) Math.sqrt(Math.pow(center.x - rect.left, 2) + Math.pow(center.y - rect.top, 2));
        PointF newPointOfLastTopLeft = new PointF();
        newPointOfLastTopLeft.x = center.x + (float) (len * Math.cos(angleFromTopLeft));
        newPointOfLastTopLeft.y = center.y - (float) (len * Math.sin(angleFromTopLeft));
        len = (float) Math.sqrt(Math.pow(center.x - rect.right, 2) + Math.pow(center.y - rect.top, 2));
        PointF newPointOfLastTopRight = new PointF();
        newPointOfLastTopRight.x = center.x + (float) (len * Math.cos(angleFromTopRight));
        newPointOfLastTopRight.y = center.y - (float) (len * Math.sin(angleFromTopRight));
        len = (float) Math.sqrt(Math.pow(center.x - rect.right, 2) + Math.pow(center.y - rect.bottom, 2));
        PointF newPointOfBottomRight = new PointF();
        newPointOfBottomRight.x = center.x + (float) (len * Math.cos(angleFromBottomRight));
        newPointOfBottomRight.y = center.y - (float) (len * Math.sin(angleFromBottomRight));
        len = (float) Math.sqrt(Math.pow(center.x - rect.left, 2) + Math.pow(center.y - rect.bottom, 2));
        PointF newPointOfLastBottomLeft = new PointF();
        newPointOfLastBottomLeft.x = center.x + (float) (len * Math.cos(angleFromBottomLeft));
        newPointOfLastBottomLeft.y = center.y - (float) (len * Math.sin(angleFromBottomLeft));
        // For angles that are not multiples of 90 degrees, the bounding box is larger than the
        // rotated selection.
        rect.left = getMin(newPointOfLastTopLeft.x, newPointOfLastTopRight.x, newPointOfBottomRight.x, newPointOfLastBottomLeft.x);
        rect.top = getMin(newPointOfLastTopLeft.y, newPointOfLastTopRight.y, newPointOfBottomRight.y, newPointOfLastBottomLeft.y);
        rect.right = getMax(newPointOfLastTopLeft.x, newPointOfLastTopRight.x, newPointOfBottomRight.x, newPointOfLastBottomLeft.x);
        rect.bottom = getMax(newPointOfLastTopLeft.y, newPointOfLastTopRight.y, newPointOfBottomRight.y, newPointOfLastBottomLeft.y);
    }

    int getMin(float d1, float d2, float d3, float d4) {
        return Math.round(Math.min(Math.min(d1, d2), Math.min(d3, d4)));
    }

    int getMax(float d1, float d2, float d3, float d4) {
        return Math.round(Math.max(Math.max(d1, d2), Math.max(d3, d4)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageView == null) {
            return;
        }
        // The outer rectangle is wound counter-clockwise and the inner one clockwise. Under the
        // default winding fill the selection becomes a hole, so only the area around it is dimmed.
        path.reset();
        path.addRect(limitRect.left, limitRect.top, limitRect.right, limitRect.bottom,
                Path.Direction.CCW);
        path.addRect(currentRect.left, currentRect.top, currentRect.right, currentRect.bottom,
                Path.Direction.CW);
        canvas.drawPath(path, backgroundPaint);
        path.reset();
        path.moveTo(currentRect.left, currentRect.top);
        path.lineTo(currentRect.right, currentRect.top);
        path.lineTo(currentRect.right, currentRect.bottom);
        path.lineTo(currentRect.left, currentRect.bottom);
        path.close();
        canvas.drawPath(path, borderPaint);
        canvas.drawCircle(currentRect.left, currentRect.top,
                cornerRadius, cornerPaint);
        canvas.drawCircle(currentRect.right, currentRect.top,
                cornerRadius, cornerPaint);
        canvas.drawCircle(currentRect.right, currentRect.bottom,
                cornerRadius, cornerPaint);
        canvas.drawCircle(currentRect.left, currentRect.bottom,
                cornerRadius, cornerPaint);
    }

    boolean isTouchCorner(float x_corner, float y_corner, float x, float y) {
        return Math.sqrt(Math.pow(x_corner - x, 2) + Math.pow(y_corner - y, 2)) <= touchCornerRadius;
    }

    /**
     * Applies one move to the selection. A grabbed corner follows the point, clamped to limitRect.
     * When the corner comes within MIN_SIZE_BETWEEN_MARGINS of the opposite edge, currentCorner
     * switches to the mirrored corner and that event changes nothing, so the next move drags the
     * new corner. Otherwise the whole selection shifts by the finger's travel since the last
     * event.
     */
    void handleMoveAction(float x, float y) {
        float dx, dy;
        switch (currentCorner) {
            case CORNER_TOP_LEFT:
                // E.g. with right at 500 and x at 500, 501 > 500, so the drag continues as the
                // top-right corner.
                if (x + MIN_SIZE_BETWEEN_MARGINS > currentRect.right)
                    currentCorner++;
                if (y + MIN_SIZE_BETWEEN_MARGINS > currentRect.bottom)
                    currentCorner = currentCorner == CORNER_TOP_LEFT ? CORNER_BOTTOM_LEFT : CORNER_BOTTOM_RIGHT;
                if (currentCorner == CORNER_TOP_LEFT) {
                    currentRect.left = Math.max(Math.round(x), limitRect.left);
                    currentRect.top = Math.max(Math.round(y), limitRect.top);
                }
                break;
            case CORNER_TOP_RIGHT:
                if (x - MIN_SIZE_BETWEEN_MARGINS < currentRect.left)
                    currentCorner--;
                if (y + MIN_SIZE_BETWEEN_MARGINS > currentRect.bottom)
                    currentCorner = currentCorner == CORNER_TOP_RIGHT ? CORNER_BOTTOM_RIGHT : CORNER_BOTTOM_LEFT;
                if (currentCorner == CORNER_TOP_RIGHT) {
                    currentRect.right = Math.min(Math.round(x), limitRect.right);
                    currentRect.top = Math.max(Math.round(y), limitRect.top);
                }
                break;
            case CORNER_BOTTOM_RIGHT:
                if (x - MIN_SIZE_BETWEEN_MARGINS < currentRect.left)
                    currentCorner++;
                if (y - MIN_SIZE_BETWEEN_MARGINS < currentRect.top)
                    currentCorner = currentCorner == CORNER_BOTTOM_RIGHT ? CORNER_TOP_RIGHT : CORNER_TOP_LEFT;
                if (currentCorner == CORNER_BOTTOM_RIGHT) {
                    currentRect.right = Math.min(Math.round(x), limitRect.right);
                    currentRect.bottom = Math.min(Math.round(y), limitRect.bottom);
                }
                break;
            case CORNER_BOTTOM_LEFT:
                if (x + MIN_SIZE_BETWEEN_MARGINS > currentRect.right)
                    currentCorner--;
                if (y - MIN_SIZE_BETWEEN_MARGINS < currentRect.top)
                    currentCorner = currentCorner == CORNER_BOTTOM_LEFT ? CORNER_TOP_LEFT : CORNER_TOP_RIGHT;
                if (currentCorner == CORNER_BOTTOM_LEFT) {
                    currentRect.left = Math.max(Math.round(x), limitRect.left);
                    currentRect.bottom = Math.min(Math.round(y), limitRect.bottom);
                }
                break;
            default:
                // lastX and lastY advance to the raw finger position, not by the clamped shift.
                dx = x - lastX;
                dy = y - lastY;
                lastX = x;
                lastY = y;
                // The shift is clamped to the room left before the limits: right 900, limit 1000
                // and dx 150 give dx 100.
                if (dx > 0) {
                    dx = Math.min(limitRect.right - currentRect.right, dx);
                } else {
                    dx = Math.max(limitRect.left - currentRect.left, dx);
                }
                if (dx != 0) {
                    // Compound assignment casts the float shift to int, dropping its fraction.
                    currentRect.left += dx;
                    currentRect.right += dx;
                }
                if (dy > 0) {
                    dy = Math.min(limitRect.bottom - currentRect.bottom, dy);
                } else {
                    dy = Math.max(limitRect.top - currentRect.top, dy);
                }
                if (dy != 0) {
                    currentRect.top += dy;
                    currentRect.bottom += dy;
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x, y;
        // Only these four action codes are handled. Any other event just returns true.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                isActive = true;
                // Corners are tested clockwise from top-left, so when hit circles overlap on a
                // small selection the earlier corner wins. A touch inside the selection but away
                // from the corners moves the whole selection; a touch outside it leaves the view
                // inactive.
                if (isTouchCorner(currentRect.left, currentRect.top, x, y)) {
                    currentCorner = CORNER_TOP_LEFT;
                    deltaX = x - currentRect.left;
                    deltaY = y - currentRect.top;
                } else if (isTouchCorner(currentRect.right, currentRect.top, x, y)) {
                    currentCorner = CORNER_TOP_RIGHT;
                    deltaX = x - currentRect.right;
                    deltaY = y - currentRect.top;
                } else if (isTouchCorner(currentRect.right, currentRect.bottom, x, y)) {
                    currentCorner = CORNER_BOTTOM_RIGHT;
                    deltaX = x - currentRect.right;
                    deltaY = y - currentRect.bottom;
                } else if (isTouchCorner(currentRect.left, currentRect.bottom, x, y)) {
                    currentCorner = CORNER_BOTTOM_LEFT;
                    deltaX = x - currentRect.left;
                    deltaY = y - currentRect.bottom;
                } else if (currentRect.contains(Math.round(x), Math.round(y))) {
                    currentCorner = CORNER_NOT_SELECTED;
                    deltaX = 0;
                    deltaY = 0;
                    lastX = x;
                    lastY = y;
                } else {
                    isActive = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isActive) {
                    handleMoveAction(event.getX() - deltaX, event.getY() - deltaY);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                invalidate();
                isActive = false;
                break;
            case MotionEvent.ACTION_UP:
                invalidate();
                isActive = false;
                break;
        }
        if (isActive) {
            invalidate();
        }
        // Every event is consumed, even touches outside the selection.
        return true;
    }
}
