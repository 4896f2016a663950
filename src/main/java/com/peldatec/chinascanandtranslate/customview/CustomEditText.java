/*
 * An edit text that can draw a rounded underline bar at its bottom and opens or closes the soft
 * keyboard as it gains or loses focus. setUnderlinePadding adds the bar's height to the bottom
 * padding and records the amount in underlinePadding, so later changes replace it instead of
 * stacking. onDraw paints the bar either across the bottom edge or just above the remaining
 * padding. The view is its own focus listener, so a loss of focus closes the keyboard unless
 * setNotCloseKeyboardAtTheNextLossOfFocus was called first. Keyboard state and Back presses go to
 * an optional KeyboardInterface.
 */
package com.peldatec.chinascanandtranslate.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.ResultReceiver;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.peldatec.chinascanandtranslate.R;

public class CustomEditText extends AppCompatEditText
        implements View.OnFocusChangeListener{

    /**
     * When no listener is set, Back only clears focus.
     */
    public interface KeyboardInterface {
        void keyboardChangeState(boolean keyboardOpened);
        void keyboardBackPressed();
    }

    private Paint paint;

    private boolean underlineEnable = false;
    private int underlineColor = Color.BLACK;
    /**
     * Defaults are in pixels; XML dimensions are converted to pixels by getDimensionPixelSize.
     */
    private int underlineHeight = 5;
    private int underlineCorner = 0;
    private boolean underlineIgnorePadding = true;
    // The part of the bottom padding that setUnderlinePadding added for the underline.
    private int underlinePadding = 0;

    /**
     * Passed to showSoftInput as its result receiver.
     */
    ResultReceiver resultReceiver;
    KeyboardInterface keyboardInterface;

    public CustomEditText(Context context) {
        this(context, null, R.attr.editTextStyle);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A view has one focus listener, so calling setOnFocusChangeListener elsewhere would stop
        // the keyboard handling below.
        setOnFocusChangeListener(this);

        if (attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.CustomEditText);
            underlineEnable = arr.getBoolean(R.styleable.CustomEditText_underlineEnable, underlineEnable);
            underlineColor = arr.getColor(R.styleable.CustomEditText_underlineColor, underlineColor);
            underlineHeight = arr.getDimensionPixelSize(R.styleable.CustomEditText_underlineHeight, underlineHeight);
            underlineCorner = arr.getDimensionPixelSize(R.styleable.CustomEditText_underlineCorner, underlineCorner);
            underlineIgnorePadding = arr.getBoolean(R.styleable.CustomEditText_underlineIgnorePadding, underlineIgnorePadding);
            setUnderlinePadding();
            arr.recycle();
        }

        // Created after the XML values are read so it takes the final colour; every colour setter
        // must update it as well.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(underlineColor);
    }

    public void setUnderlineEnable(boolean underlineEnable) {
        this.underlineEnable = underlineEnable;
        setUnderlinePadding();
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        paint.setColor(underlineColor);
        invalidate();
    }

    public void setUnderlineCorner(int underlineCorner) {
        this.underlineCorner = underlineCorner;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeight) {
        this.underlineHeight = underlineHeight;
        setUnderlinePadding();
        invalidate();
    }

    /**
     * No padding update is needed, because the reserved room depends only on underlineEnable and
     * underlineHeight.
     */
    public void setUnderlineIgnorePadding(boolean underlineIgnorePadding) {
        this.underlineIgnorePadding = underlineIgnorePadding;
        invalidate();
    }

    public void setUnderlineParams(
            boolean underlineEnable,
            int underlineColor,
            int underlineCorner,
            int underlineHeight,
            boolean underlineIgnorePadding
    ){
        this.underlineEnable = underlineEnable;
        this.underlineColor = underlineColor;
        this.underlineCorner = underlineCorner;
        this.underlineHeight = underlineHeight;
        this.underlineIgnorePadding = underlineIgnorePadding;
        setUnderlinePadding();
        paint.setColor(underlineColor);
        invalidate();
    }

    /**
     * Adds the underline height when enabled; with underlineHeight 5, setPaddingBottom(10) gives
     * 15.
     */
    public void setPaddingBottom(int bottom){
        int bottomHeight = underlineEnable ? underlineHeight : 0;
        setPadding(
                getPaddingStart(),
                getPaddingTop(),
                getPaddingEnd(),
                bottom + bottomHeight
        );
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only Back on key-up is acted on. Back keys return true, so the keyboard never sees them;
        // every other key goes on to the keyboard and the field.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (keyboardInterface != null)
                keyboardInterface.keyboardBackPressed();
            else
                clearFocus();
        }
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyPreIme(keyCode, event);
    }

    private void setUnderlinePadding(){
        // Skipped when the underline is off and nothing was added, so XML padding stays untouched.
        // With padding 10, enabling height 5 gives 15, changing height to 8 gives 15 - 5 + 8 = 18,
        // and disabling gives 18 - 8 = 10.
        if (underlineEnable || underlinePadding != 0) {
            // The room added before is taken off first, so it is never added twice.
            int bottom = getPaddingBottom() - underlinePadding;
            underlinePadding = underlineEnable ? underlineHeight : 0;
            setPadding(
                    getPaddingStart(),
                    getPaddingTop(),
                    getPaddingEnd(),
                    bottom + underlinePadding
            );
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (underlineEnable){
            // Ignoring padding spans the full width at the very bottom; otherwise the bar is inset
            // by start and end padding.
            int paddingLeft = underlineIgnorePadding ? 0 : getPaddingStart();
            int paddingRight = underlineIgnorePadding ? 0 : getPaddingEnd();
            // The padding below the bar excludes its own reserved height. With height 100, bottom
            // padding 15 and underlineHeight 5, the bar runs from y 85 to 90.
            int paddingBottom = underlineIgnorePadding ? 0 : getPaddingBottom() - underlineHeight;

            canvas.drawRoundRect(
                    paddingLeft,
                    getHeight() - underlineHeight - paddingBottom,
                    getWidth() - paddingRight,
                    getHeight() - paddingBottom,
                    underlineCorner,
                    underlineCorner,
                    paint
            );
        }
    }

    /**
     * One-shot flag, reset by the next focus loss, which then leaves the keyboard open.
     */
    private boolean notCloseKeyboard;

    public void setNotCloseKeyboardAtTheNextLossOfFocus() {
        this.notCloseKeyboard = true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When focus moves between fields, the flag stops the old field's loss from hiding the
        // keyboard that the new field needs.
        if (hasFocus) {
            openKeyboard();
        } else if (notCloseKeyboard) {
            notCloseKeyboard = false;
        } else {
            closeKeyboard();
        }
    }

    void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT, resultReceiver);
        if (keyboardInterface != null)
            keyboardInterface.keyboardChangeState(true);
    }

    void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard even if it was shown explicitly.
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
        if (keyboardInterface != null)
            keyboardInterface.keyboardChangeState(false);
    }

    public void setKeyboardInterface(KeyboardInterface keyboardInterface) {
        this.keyboardInterface = keyboardInterface;
    }
}
