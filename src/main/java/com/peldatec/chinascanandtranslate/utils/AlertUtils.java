/*
 * Shows the app's modal dialogs: single-button alerts chosen by a type code or by custom text,
 * two-button confirmations, and a rename dialog for a text row, a folder or an image file. The
 * ordinary alerts share one static AlertDialog slot. createView fills it after first dismissing
 * anything open, so only one such alert stays up. The rename dialog has its own slot, and
 * dismissAlerts closes both. isNotOpened records each requested type in currentType so that a
 * still-visible alert of the same type is not shown again. Every show method casts the Context to
 * Activity.
 */
package com.peldatec.chinascanandtranslate.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.TextViewCompat;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.customview.CustomEditText;
import com.peldatec.chinascanandtranslate.dataBase.DBUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.Objects;

public class AlertUtils {


    static final int TYPE_BILLING_ERROR = 11;
    public static final int TYPE_CROP_SMALL_AREA_ERROR = 2;
    private static final int TYPE_CUSTOM_DESCRIPTION_ERROR = -1;
    private static final int TYPE_DELETE_ALERT = 8;
    public static final int TYPE_INPUT_EMPTY_TEXT_ERROR = 3;
    public static final int TYPE_LANGUAGE_DO_NOT_SUPPORT_TTS_ERROR = 6;
    public static final int TYPE_NO_INTERNET_ERROR = 1;
    private static final int TYPE_PERMISSION_ACCESS_ALERT = 10;
    public static final int TYPE_RECOGNIZE_ERROR = 5;
    public static final int TYPE_SERVER_REQUEST_FAILED_ERROR = 15;
    public static final int TYPE_SOMETHING_WENT_WRONG_ERROR = 14;
    public static final int TYPE_TAKE_PICTURE_ERROR = 7;
    public static final int TYPE_TRANSLATE_ERROR = 4;
    private static final int TYPE_UNSAVED_CHANGE_ALERT = 9;
    public static final int TYPE_WAIT_TIMER_ERROR = 12;
    public static final int TYPE_WECHAT_NOT_INSTALLED = 16;


    /**
     * SOURCE retention makes this a lint-only check; at run time any int passes, and
     * getTextForErrorAlert has no case for the delete, unsaved-change or permission codes, so
     * those give null.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_NO_INTERNET_ERROR, TYPE_CROP_SMALL_AREA_ERROR, TYPE_INPUT_EMPTY_TEXT_ERROR, TYPE_TRANSLATE_ERROR,
            TYPE_RECOGNIZE_ERROR, TYPE_LANGUAGE_DO_NOT_SUPPORT_TTS_ERROR, TYPE_TAKE_PICTURE_ERROR, TYPE_SOMETHING_WENT_WRONG_ERROR, TYPE_SERVER_REQUEST_FAILED_ERROR,
            TYPE_CUSTOM_DESCRIPTION_ERROR, TYPE_DELETE_ALERT, TYPE_UNSAVED_CHANGE_ALERT, TYPE_PERMISSION_ACCESS_ALERT, TYPE_BILLING_ERROR, TYPE_WAIT_TIMER_ERROR, TYPE_WECHAT_NOT_INSTALLED})
    @interface ErrorType {
    }


    /**
     * Button listeners read this field when clicked, not when they are created, so they act on
     * whichever dialog was built last; createView dismisses the older one before replacing it.
     */
    private static AlertDialog simpleAlertDialog = null;
    private static AlertDialog renameAlertDialog = null;

    /**
     * Closes both dialogs, inflates the shared alert body, stores a new dialog in
     * simpleAlertDialog and returns the view, so callers fill in text and buttons before calling
     * show(). The transparent window background leaves only the inflated layout visible.
     */
    private static View createView(Context context) {
        dismissAlerts();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.alert_custom_body, null);
        builder.setView(view);

        simpleAlertDialog = builder.create();
        if (simpleAlertDialog.getWindow() != null)
            simpleAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;
    }

    /**
     * Starts at 0, which matches none of the type constants. It is overwritten by every
     * isNotOpened call, including calls that are refused.
     */
    private static @ErrorType
    int currentType;

    // Returns false when an alert of the same type is already showing
    private static boolean isNotOpened(int type) {
        // Example: a no-internet alert (1) is showing and another 1 arrives, so lastType equals
        // type and false is returned; a translate error (4) would return true instead and replace
        // it. Only the code is compared, not the text.
        int lastType = currentType;
        currentType = type;

        return !(lastType == type && simpleAlertDialog != null && simpleAlertDialog.isShowing());
    }

    /**
     * The runnable runs whenever this dialog closes, not only on OK.
     */
    public static void showAlertWithRunnable(Context context, String description, Runnable runnable) {
        showErrorAlert(context, TYPE_CUSTOM_DESCRIPTION_ERROR, description
                , runnable);
    }

    public static void showErrorAlert(Context context, @ErrorType int type) {
        showErrorAlert(context, type, null, null);
    }

    /**
     * Every custom-text alert shares type -1, so a second custom message is dropped while the
     * first is still showing, even if its text differs.
     */
    public static void showErrorAlert(Context context, String customDescription) {
        showErrorAlert(context, TYPE_CUSTOM_DESCRIPTION_ERROR, customDescription, null);
    }

    /**
     * Builds the shared dialog, fills the body from getTextForErrorAlert and wires OK to dismiss.
     * A null description (a custom type without text, or a code with no case) leaves the body
     * blank, because TextView treats null as empty.
     */
    private static void showErrorAlert(Context context, @ErrorType int type
            , String customDescription, Runnable runnable) {

        if (isNotOpened(type)) {
            View view = createView(context);
            TextView positiveButton = view.findViewById(R.id.positiveButton);
            String description = getTextForErrorAlert(context, type, customDescription);

            ((TextView) view.findViewById(R.id.body)).setText(description);

            positiveButton.setText(context.getString(R.string.ok));
            positiveButton.setOnClickListener(v -> simpleAlertDialog.dismiss());

            // Hooked to dismiss rather than to the button, so the runnable also runs after a back
            // press or when createView or dismissAlerts closes this dialog for the next one.
            if (runnable != null)
                simpleAlertDialog.setOnDismissListener(dialogInterface -> runnable.run());

            // A non-Activity context makes this cast throw a ClassCastException. For a finishing
            // Activity the dialog is still built and stored but never shown.
            if (!((Activity) context).isFinishing())
                simpleAlertDialog.show();
        }
    }

    /**
     * Maps a type code to its string resource. The custom type returns the caller's text, and
     * every other unmatched code returns null.
     */
    private static String getTextForErrorAlert(Context context, @ErrorType int type, String customDescription) {
        switch (type) {
            case AlertUtils.TYPE_NO_INTERNET_ERROR:
                return context.getString(R.string.alert_no_internet_text);
            case AlertUtils.TYPE_CROP_SMALL_AREA_ERROR:
                return context.getString(R.string.alert_crop_small_area_text);
            case AlertUtils.TYPE_INPUT_EMPTY_TEXT_ERROR:
                return context.getString(R.string.alert_input_text_is_empty_text);
            case AlertUtils.TYPE_TRANSLATE_ERROR:
                return context.getString(R.string.alert_translate_error_text);
            case AlertUtils.TYPE_RECOGNIZE_ERROR:
                return context.getString(R.string.alert_recognize_error_text);
            case AlertUtils.TYPE_LANGUAGE_DO_NOT_SUPPORT_TTS_ERROR:
                return context.getString(R.string.alert_language_not_supported_text);
            case AlertUtils.TYPE_CUSTOM_DESCRIPTION_ERROR:
                return customDescription;
            case AlertUtils.TYPE_TAKE_PICTURE_ERROR:
                return context.getString(R.string.alert_take_picture_text);
            case AlertUtils.TYPE_BILLING_ERROR:
                return context.getString(R.string.alert_billing_error_text);
            case AlertUtils.TYPE_WAIT_TIMER_ERROR:
                return context.getString(R.string.alert_wait_timer_to_complete_text);
            case AlertUtils.TYPE_SOMETHING_WENT_WRONG_ERROR:
                return context.getString(R.string.alert_something_went_wrong_text);
            case AlertUtils.TYPE_SERVER_REQUEST_FAILED_ERROR:
                return context.getString(R.string.alert_server_request_failed_error_text);
            case AlertUtils.TYPE_WECHAT_NOT_INSTALLED:
                return context.getString(R.string.alert_wechat_not_installed_text);
            default:
                return null;
        }
    }

    /**
     * Puts the caller's view into the body container, which throws if that view already has a
     * parent. It calls createView without isNotOpened, so it is never refused and leaves
     * currentType unchanged. Unlike showAlertWithTwoButtons, the negative runnable runs from the
     * button click, so a back press closes this dialog without running either runnable.
     */
    public static void showAlertWithCustomViewAndTwoButtons(Context context,
                                                            View view,
                                                            String posButtonText, Runnable positiveRunnable,
                                                            String negButtonText, Runnable negativeRunnable) {
        View v = createView(context);

        ViewGroup linearLayout = v.findViewById(R.id.ll);
        linearLayout.addView(view);

        TextView positiveButton = v.findViewById(R.id.positiveButton);
        TextView negativeButton = v.findViewById(R.id.negativeButton);
        negativeButton.setVisibility(View.VISIBLE);


        positiveButton.setText(posButtonText);
        negativeButton.setText(negButtonText);

        positiveButton.setOnClickListener(v1 -> {
            simpleAlertDialog.dismiss();
            // positiveRunnable has no null check, so a null one throws when OK is clicked.
            positiveRunnable.run();
        });

        negativeButton.setOnClickListener(v1 -> {
            simpleAlertDialog.dismiss();
            if (negativeRunnable != null)
                negativeRunnable.run();
        });

        if (!((Activity) context).isFinishing())
            simpleAlertDialog.show();
    }

    /**
     * It skips isNotOpened and so never refuses, leaving that check to its callers. The negative
     * button cancels rather than dismisses, so the cancel listener runs negativeRunnable for both
     * that button and a back press. The positive button dismisses without cancelling and runs only
     * positiveRunnable.
     */
    public static void showAlertWithTwoButtons(Context context, String description,
                                               String posButtonText, Runnable positiveRunnable,
                                               String negButtonText, Runnable negativeRunnable) {
        View view = createView(context);


        TextView positiveButton = view.findViewById(R.id.positiveButton);
        TextView negativeButton = view.findViewById(R.id.negativeButton);
        negativeButton.setVisibility(View.VISIBLE);

        ((TextView) view.findViewById(R.id.body)).setText(description);

        positiveButton.setText(posButtonText);
        negativeButton.setText(negButtonText);

        positiveButton.setOnClickListener(v -> {
            simpleAlertDialog.dismiss();
            positiveRunnable.run();
        });

        negativeButton.setOnClickListener(v -> {
            simpleAlertDialog.cancel();
        });

        simpleAlertDialog.setOnCancelListener(dialogInterface -> {
            if (negativeRunnable != null)
                negativeRunnable.run();
        });

        if (!((Activity) context).isFinishing())
            simpleAlertDialog.show();
    }

    /**
     * Guarded by its own type code, so a second delete request is ignored while the first is
     * showing. OK runs the runnable; Cancel runs nothing.
     */
    public static void showDeleteAlert(Context context, Runnable runnable) {

        if (isNotOpened(TYPE_DELETE_ALERT)) {
            String posButtonText = context.getString(R.string.ok);
            String negButtonText = context.getString(R.string.cancel);
            String description = context.getString(R.string.alert_delete_text);
            showAlertWithTwoButtons(context, description, posButtonText, runnable, negButtonText, null);
        }
    }

    /**
     * Save runs runnable; Discard or a back press runs cancelRunnable through the cancel listener
     * set in showAlertWithTwoButtons.
     */
    public static void showUnsavedChangeAlert(Context context, Runnable runnable, Runnable cancelRunnable) {
        if (isNotOpened(TYPE_UNSAVED_CHANGE_ALERT)) {
            String posButtonText = context.getString(R.string.alert_save_button);
            String negButtonText = context.getString(R.string.alert_discard_change_button);
            String description = context.getString(R.string.alert_unsaved_change_text);
            showAlertWithTwoButtons(context, description, posButtonText, runnable, negButtonText, cancelRunnable);
        }
    }

    /**
     * The format resource receives the app name first and then accessName twice; the Settings
     * button runs the given runnable.
     */
    private static void showPostPermissionAlert(Context context, Runnable runnable, String accessName) {
        if (isNotOpened(TYPE_PERMISSION_ACCESS_ALERT)) {
            String posButtonText = context.getString(R.string.settings);
            String negButtonText = context.getString(R.string.cancel);
            String description = String.format(Locale.getDefault(), context.getString(R.string.format_access_permission), context.getString(R.string.app_name), accessName, accessName);
            showAlertWithTwoButtons(context, description, posButtonText, runnable, negButtonText, null);
        }
    }

    /**
     * Uses its own dialog slot, so isNotOpened does not govern it, but it still begins by closing
     * both slots. A non -1 id renames a database text row. Otherwise isFolder renames a folder by
     * name. Otherwise oldName is a file path, and both the image file and its database row are
     * renamed. Only in that file mode does the box start with the bare file name, e.g.
     * /dir/scan.png shows scan.png.
     */
    public static void showRenameAlert(Context context, boolean isFolder, long id, String oldName, FileRenamedInterface fileRenamedInterface) {
        dismissAlerts();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.alert_rename_layout, null);


        TextViewCompat.setAutoSizeTextTypeWithDefaults(view.findViewById(R.id.title), TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);


        CustomEditText editText = view.findViewById(R.id.alert_rename_edit_text);
        TextView errorTextView = view.findViewById(R.id.alert_rename_error);
        TextView okButton = view.findViewById(R.id.positiveButton);

        if (isFolder || id != -1)
            editText.setText(oldName);
        else
            editText.setText(new File(oldName).getName());


        // renameAlertDialog is read when clicked; it is assigned only by the show call further
        // down.
        view.findViewById(R.id.negativeButton).setOnClickListener(v -> renameAlertDialog.dismiss());


        // Held in a variable so the text watcher can detach this same handler and reattach it as
        // the input turns invalid and then valid again.
        View.OnClickListener onClickListener = v -> {
            String newName = Objects.requireNonNull(editText.getText()).toString();
            if (id != -1) {

                // A false result is reported as a name that already exists, and the dialog stays
                // open for another try.
                if (DBUtils.updateTextName(id, newName)) {
                    if (fileRenamedInterface != null)
                        fileRenamedInterface.fileRenamed(newName);
                    renameAlertDialog.dismiss();
                } else {
                    errorTextView.setText(context.getString(R.string.this_name_exist));
                    errorTextView.setVisibility(View.VISIBLE);
                }
            } else if (isFolder) {
                if (DBUtils.renameFolder(oldName, newName)) {
                    if (fileRenamedInterface != null)
                        fileRenamedInterface.fileRenamed(newName);
                    renameAlertDialog.dismiss();
                } else {
                    errorTextView.setText(context.getString(R.string.this_name_exist));
                    errorTextView.setVisibility(View.VISIBLE);
                }
            } else {
                File file = new File(oldName);
                // The new name keeps the old parent directory, e.g. /dir/a.png renamed to b.png
                // gives /dir/b.png.
                String path = file.getParent() + "/" + newName;

                // The conditions run in order and stop at the first failure: first the reserved
                // default name is refused, then the database row is renamed, then the file on
                // disk, whose failure gives the database row its old name back.
                if (newName.equalsIgnoreCase(CurrentBitmap.getFullDefaultFileName()) || !DBUtils.renameImage(oldName, path) || !file.renameTo(new File(path)) && DBUtils.renameImage(path, oldName)) {

                    // With OK detached, the user has to edit the text, which reattaches the
                    // handler through the watcher, before retrying.
                    okButton.setOnClickListener(null);
                    errorTextView.setText(context.getString(R.string.this_name_exist));
                    errorTextView.setVisibility(View.VISIBLE);
                } else {
                    if (fileRenamedInterface != null)
                        fileRenamedInterface.fileRenamed(newName);
                    renameAlertDialog.dismiss();
                }

            }

        };
        okButton.setOnClickListener(onClickListener);

        // The watcher is added after the initial setText, so it first runs on the user's first
        // edit; until then OK stays attached.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text and any slash disable OK, because a slash would change the directory
                // in the path built on click; any other text hides the error and restores the
                // handler.
                if (editable.length() == 0) {
                    okButton.setOnClickListener(null);
                    errorTextView.setText(context.getString(R.string.name_not_be_empty));
                    errorTextView.setVisibility(View.VISIBLE);
                } else if (editable.toString().contains("/")) {
                    okButton.setOnClickListener(null);
                    errorTextView.setText(String.format(context.getString(R.string.name_cannot_contain_slash), "/"));
                    errorTextView.setVisibility(View.VISIBLE);
                } else {
                    errorTextView.setVisibility(View.INVISIBLE);
                    okButton.setOnClickListener(onClickListener);
                }

            }
        });


        builder.setView(view);
        // builder.show() creates and shows the dialog in one step. If the Activity is finishing,
        // no dialog is made and renameAlertDialog keeps its previous value, which the null check
        // below allows for.
        if (!((Activity) context).isFinishing())
            renameAlertDialog = builder.show();
        if (renameAlertDialog != null && renameAlertDialog.getWindow() != null)
            renameAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Each slot is closed in its own try, so an exception from the first does not stop the second;
     * the references are kept, not cleared.
     */
    public static void dismissAlerts() {
        try {
            if (simpleAlertDialog != null && simpleAlertDialog.isShowing())
                simpleAlertDialog.dismiss();
        } catch (Exception ignored) {
        }

        try {
            if (renameAlertDialog != null && renameAlertDialog.isShowing())
                renameAlertDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Receives only the new bare name, not a full path, and only after a rename succeeded.
     */
    public interface FileRenamedInterface {
        void fileRenamed(String newName);
    }


    /**
     * Runnable base that stores a View for subclasses to use in run().
     */
    public static abstract class Run implements Runnable {
        View view;

        protected Run(View view) {
            this.view = view;
        }
    }

}
