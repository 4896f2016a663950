package com.peldatec.chinascanandtranslate.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.peldatec.chinascanandtranslate.customview.CustomEditText;

/**
 * Click listener that keeps the values given at construction. Each click passes them, in field
 * order, plus the clicked view last, to AlertUtils._lambda$showRenameAlert$8.
 */
public final class _$$Lambda$AlertUtils$7agISrBPqHhKVLkY0E1jfE_tv6g implements View.OnClickListener {
    public final CustomEditText f$0;
    public final long f$1;
    public final AlertUtils.FileRenamedInterface f$2;
    public final TextView f$3;
    public final Context f$4;
    public final boolean f$5;
    public final String f$6;
    public final TextView f$7;

    public _$$Lambda$AlertUtils$7agISrBPqHhKVLkY0E1jfE_tv6g(CustomEditText editText, long id,
            AlertUtils.FileRenamedInterface fileRenamedInterface, TextView firstTextView, Context context,
            boolean flag, String name, TextView secondTextView) {
        this.f$0 = editText;
        this.f$1 = id;
        this.f$2 = fileRenamedInterface;
        this.f$3 = firstTextView;
        this.f$4 = context;
        this.f$5 = flag;
        this.f$6 = name;
        this.f$7 = secondTextView;
    }

    @Override
    public final void onClick(View v) {
        // The argument order must match that method's parameters.
        AlertUtils._lambda$showRenameAlert$8(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, v);
    }
}
