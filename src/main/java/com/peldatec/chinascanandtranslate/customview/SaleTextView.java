/*
 * Draws a banner shape behind its child views. On each dispatch it paints a shadow-coloured shape
 * over the top half, then a main-coloured trapezoid over the full height, and only then lets
 * FrameLayout draw the children on top. Both colours come from XML attributes when given, else
 * from the field defaults.
 */
package com.peldatec.chinascanandtranslate.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.utils.Utils;

public class SaleTextView extends FrameLayout {

    private int mainColor = Color.WHITE;
    private int shadowColor = Color.parseColor("#FFC41341");

    Paint mainPaint;
    Paint shadowPaint;
    Point topLeft;
    Point topRight;

    Path path;

    public SaleTextView(Context context) {
        super(context);
        init(null);
    }

    public SaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }


    private void init(AttributeSet set) {
        topLeft = new Point(0, 0);
        topRight = new Point(getWidth(), 0);
        mainPaint = new Paint();
        shadowPaint = new Paint();
        path = new Path();
        if (set != null) {
            TypedArray array = getContext().obtainStyledAttributes(set, R.styleable.SaleTextView);
            mainColor = array.getColor(R.styleable.SaleTextView_mainColor,
                    getResources().getColor(R.color.colorWhite));
            shadowColor = array.getColor(R.styleable.SaleTextView_shadowColor,
                    getResources().getColor(R.color.sales_offer_banner_shadow_color));
            array.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        mainPaint.setColor(mainColor);
        shadowPaint.setColor(shadowColor);

        // The one Path is reused for both shapes, so it is reset before each; otherwise the second
        // shape would be appended to the first.
        path.reset();
        // Shadow shape runs from the left edge at half height up to 3 dp in along the top, across,
        // and down to the right edge at half height; with height 40 px the sides are met at y =
        // 20.
        path.moveTo(0, getHeight() / 2f);
        path.lineTo(Utils.dpToPx(3), 0);
        path.lineTo(getWidth() - Utils.dpToPx(3), 0);
        path.lineTo(getWidth(), getHeight() / 2f);
        path.close();
        canvas.drawPath(path, shadowPaint);

        path.reset();
        // Main shape is 3 dp in at the top and 9 dp in at the bottom, so it narrows downward and
        // leaves the shadow visible beside its slanted sides.
        path.moveTo(Utils.dpToPx(3), 0);
        path.lineTo(getWidth() - Utils.dpToPx(3), 0);
        path.lineTo(getWidth() - Utils.dpToPx(9), getHeight());
        path.lineTo(Utils.dpToPx(9), getHeight());
        path.close();
        canvas.drawPath(path, mainPaint);
        super.dispatchDraw(canvas);
    }
}
