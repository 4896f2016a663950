package com.peldatec.chinascanandtranslate.customview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that shrinks its text, one pixel at a time, until the text fits on one line of its
 * width. The size from the layout is the upper bound, so shorter text grows back to it.
 */
public class CustomAutoFitTextView extends AppCompatTextView {

    /**
     * 0 until the constructor has read the styled size; no fitting happens before that.
     */
    private float maxTextSize;
    private final Paint testPaint = new Paint();

    public CustomAutoFitTextView(Context context) {
        this(context, null);
    }

    public CustomAutoFitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CustomAutoFitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
    }

    private void refitText(int width) {
        int availableWidth = width - getPaddingLeft() - getPaddingRight();
        if (availableWidth <= 0 || maxTextSize == 0) {
            return;
        }
        String text = getText().toString();
        float size = maxTextSize;
        testPaint.set(getPaint());
        testPaint.setTextSize(size);
        while (size > 1 && testPaint.measureText(text) > availableWidth) {
            size--;
            testPaint.setTextSize(size);
        }
        // TextView ignores a size equal to the current one, so an unchanged fit requests no layout.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(w);
        }
    }
}
