/*
 * A FrameLayout that paints a rounded-rectangle fill behind its children, with an optional stroked
 * outline called a shadow. Colour, corner radius and shadow come from XML attributes. The shadow
 * is enabled only when shadow_radius is given. Each draw pass recomputes the rectangle from the
 * current size before the children are drawn.
 */
package peldatec.com.roundbackground;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundBackgroundLayout extends FrameLayout {

    private boolean needDrawShadow = false;

    private Paint paint;
    private RectF rectF;
    private int color;
    private float radius;

    private Paint shadowPaint;
    private float shadowRadius;
    private int shadowColor;

    public RoundBackgroundLayout(@NonNull Context context) {
        super(context);
        init(null);
    }

    public RoundBackgroundLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RoundBackgroundLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        if(attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.RoundBackgroundLayout);

            color = arr.getColor(R.styleable.RoundBackgroundLayout_color, Color.WHITE);
            radius = arr.getDimension(R.styleable.RoundBackgroundLayout_radius, 0);
            // -1 marks an absent attribute. An explicit value of exactly -1 would also turn the
            // shadow off.
            shadowRadius = arr.getDimension(R.styleable.RoundBackgroundLayout_shadow_radius, -1);
            needDrawShadow = shadowRadius != -1;

            if(needDrawShadow) {
                shadowColor = arr.getColor(R.styleable.RoundBackgroundLayout_shadow_color, Color.parseColor("#33000000"));
                shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                shadowPaint.setStyle(Paint.Style.STROKE);
                shadowPaint.setStrokeWidth(shadowRadius);
                shadowPaint.setColor(shadowColor);
            }

            arr.recycle();
        }
        // Created even without attributes. In that case color keeps its field default of 0, which
        // is transparent, and radius is 0.
        paint = new Paint();
        rectF = new RectF();
        paint.setColor(color);
    }

    /**
     * An int overload next to View's Drawable version. It only sets the fill colour, exactly as
     * setColor does.
     */
    public void setBackground(@ColorInt int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rectangle is rebuilt on every draw so it follows size changes without a layout hook.
        rectF.top = 0;
        rectF.bottom = getHeight();
        rectF.left = 0;
        rectF.right = getWidth();

        // The fill is inset by shadowRadius on each side, so the centred stroke stays inside the
        // view. For example, a 100×60 view with shadowRadius 8 draws from (8,8) to (92,52).
        if(needDrawShadow) {
            rectF.top += shadowRadius;
            rectF.bottom -= shadowRadius;
            rectF.left += shadowRadius;
            rectF.right -= shadowRadius;
        }

        // The fill is drawn first and the stroke over it. super.dispatchDraw comes last, so the
        // children appear above both.
        canvas.drawRoundRect(rectF, radius, radius, paint);

        if(needDrawShadow)
            canvas.drawRoundRect(rectF, radius, radius, shadowPaint);

        super.dispatchDraw(canvas);
    }
}
