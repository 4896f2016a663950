/*
 * Builds a row of single-character fields from a child layout and moves focus through them as the
 * user types or deletes, reporting progress to a listener. Each field reports its text, key and
 * editor events back to this view, and all of them share one currentChild index. One-character
 * insertions advance that index, and Delete in an empty field steps it back. When the last field
 * fills or changes, SMSCodeChangeState reports true or false. On Done, the joined text goes to
 * SMSCodeResult if the last field holds one character.
 */
package com.peldatec.chinascanandtranslate.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.interfaces.CodeSMSVerificationInterface;

public class CodeSMSVerificationView extends LinearLayout
        implements View.OnClickListener, TextWatcher, View.OnKeyListener, TextView.OnEditorActionListener {
    private CustomEditText[] customEditTexts;
    private int numberOfChildren = 1;
    private int marginBetweenChildren = 0;

    private CodeSMSVerificationInterface codeSMSVerificationInterface;

    public CodeSMSVerificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public CodeSMSVerificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // -1 means no layout was given; it stays -1 when attrs is null or lacks childLayout, and
        // the check below then throws.
        int childViewLayoutID = -1;
        if (attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.CodeSMSVerificationView);
            numberOfChildren = arr.getInteger(R.styleable.CodeSMSVerificationView_numberOfChildren, numberOfChildren);
            marginBetweenChildren = arr.getDimensionPixelSize(R.styleable.CodeSMSVerificationView_spaceBetweenChildren, marginBetweenChildren);
            childViewLayoutID = arr.getResourceId(R.styleable.CodeSMSVerificationView_childLayout, childViewLayoutID);
            arr.recycle();
        }

        // Both the child layout and at least one field are required; isCodeFilled indexes
        // numberOfChildren - 1, so a count below 1 is rejected here rather than failing later.
        if (childViewLayoutID == -1 || numberOfChildren < 1)
            throw new ExceptionInInitializerError();

        customEditTexts = new CustomEditText[numberOfChildren];
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // One LayoutParams is shared by every child, with the margin on both sides, so a spacing
        // of 8px leaves 16px between neighbouring fields.
        layoutParams.setMargins(marginBetweenChildren, 0, marginBetweenChildren, 0);
        for (int i = 0; i < numberOfChildren; i++) {
            // The child layout's root must be a CustomEditText, or this cast throws
            // ClassCastException.
            customEditTexts[i] = (CustomEditText) View.inflate(getContext(), childViewLayoutID, null);
            customEditTexts[i].addTextChangedListener(this);
            customEditTexts[i].setOnKeyListener(this);
            customEditTexts[i].setOnEditorActionListener(this);
            addView(customEditTexts[i], layoutParams);
        }

        // Since onInterceptTouchEvent takes every touch, a tap on any field lands here and focuses
        // the field at currentChild rather than the one tapped.
        setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus)
            clearFocus();
    }

    // Touches never reach the children; focus is moved only through onClick.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public void onClick(View v) {
        customEditTexts[currentChild].requestFocus();
    }

    public void setCodeSMSVerificationInterface(CodeSMSVerificationInterface codeSMSVerificationInterface) {
        this.codeSMSVerificationInterface = codeSMSVerificationInterface;
    }

    public void resetCode() {
        for (CustomEditText e : customEditTexts)
            e.setText("");
        // Each setText fires onTextChanged with count 0, which reports false while currentChild is
        // still the last index; the index returns to 0 only afterwards.
        currentChild = 0;
    }

    public String getSMSCode() {
        StringBuilder res = new StringBuilder();
        for (CustomEditText e : customEditTexts) {
            res.append(getStringForCustomEditText(e));
        }
        return res.toString();
    }

    private boolean isCodeFilled() {
        // Only the last field is checked, since focus moves forward only after a field takes one
        // character.
        String lastTextValue = getStringForCustomEditText(customEditTexts[numberOfChildren - 1]);
        return lastTextValue.length() == 1;
    }

    private String getStringForCustomEditText(CustomEditText customEditText) {
        Editable builder = customEditText.getText();
        return builder == null ? "" : builder.toString();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // count is 1 only for a single inserted character; deletes and multi-character pastes fall
        // through. With 4 fields and currentChild 1, typing a digit moves the index to 2 and
        // focuses that field.
        if (count == 1) {
            if (currentChild + 1 < numberOfChildren) {
                // Set before requestFocus, so this field's loss of focus does not hide the
                // keyboard.
                customEditTexts[currentChild].setNotCloseKeyboardAtTheNextLossOfFocus();
                currentChild++;
                customEditTexts[currentChild].requestFocus();
            } else {
                if (codeSMSVerificationInterface != null)
                    codeSMSVerificationInterface.SMSCodeChangeState(true);
            }
        } else if ((currentChild + 1) == numberOfChildren) {
            // In the last position, any change other than a one-character insertion, such as a
            // delete, reports the code as incomplete.
            if (codeSMSVerificationInterface != null)
                codeSMSVerificationInterface.SMSCodeChangeState(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Index of the field expected to take input, kept within 0 to numberOfChildren - 1.
     */
    private int currentChild = 0;

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false lets the field still handle the key, so a non-empty field deletes its
        // own character.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            String currentString = getStringForCustomEditText((CustomEditText) v);
            if (currentString.length() == 0 && currentChild > 0) {
                // Keep the keyboard open while focus moves to the previous field
                customEditTexts[currentChild].setNotCloseKeyboardAtTheNextLossOfFocus();
                currentChild--;
                // Clearing the previous field makes one backspace in an empty field also remove
                // the prior digit.
                customEditTexts[currentChild].setText("");
                customEditTexts[currentChild].requestFocus();
            }
        }
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Losing focus hides the keyboard through CustomEditText's focus listener unless its
            // keep-open flag is set.
            customEditTexts[currentChild].clearFocus();
            if (codeSMSVerificationInterface != null && isCodeFilled())
                codeSMSVerificationInterface.SMSCodeResult(getSMSCode());

            return true;
        }
        return false;
    }
}
