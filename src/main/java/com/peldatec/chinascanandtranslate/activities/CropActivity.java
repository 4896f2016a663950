/*
 * Shows the current photo inside a selection frame, crops the chosen area and sends it to OCR,
 * then opens TranslateActivity with the recognized text. The language bar's center button starts
 * the flow: onLanguageBarClick checks the network and the daily quota, and BoundsView answers
 * through onBounds or onBoundsError. startRecognize then runs the injected OCR helper, whose
 * callbacks save the photo, spend one attempt and open the translation screen. The non-premium
 * quota is stored in shared preferences under "scan_attempts" and "time_next_day" and mirrored in
 * currentOCRAttempts and timeAtNextDay. The lifecycle callbacks also step through the two tips and
 * attach the banner ad.
 */
package com.peldatec.chinascanandtranslate.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.activities.banner.SubscriptionBannerActivity;
import com.peldatec.chinascanandtranslate.customview.LanguageBar;
import com.peldatec.chinascanandtranslate.customview.bounds.BoundsView;
import com.peldatec.chinascanandtranslate.customview.bounds.BoundsViewInterface;
import com.peldatec.chinascanandtranslate.dataBase.DBUtils;
import com.peldatec.chinascanandtranslate.interfaces.LanguageBarInterface;
import com.peldatec.chinascanandtranslate.network.ResourceError;
import com.peldatec.chinascanandtranslate.network.ResourceKt;
import com.peldatec.chinascanandtranslate.structures.AllLanguagesList;
import com.peldatec.chinascanandtranslate.utils.AlertUtils;
import com.peldatec.chinascanandtranslate.utils.CurrentBitmap;
import com.peldatec.chinascanandtranslate.utils.EventsUtils;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;
import com.peldatec.chinascanandtranslate.utils.Utils;
import com.peldatec.chinascanandtranslate.utils.ads.AdsUtils;
import com.peldatec.chinascanandtranslate.utils.ads.GDPRAlert;
import com.peldatec.chinascanandtranslate.utils.ads.interfaces.AdsInterface;
import com.peldatec.chinascanandtranslate.utils.ocr.OcrCoroutinesToInterfaceCallback;
import com.peldatec.chinascanandtranslate.utils.ocr.OcrInterface;
import com.peldatec.chinascanandtranslate.utils.ocr.OcrResultHandleType;
import com.peldatec.chinascanandtranslate.utils.purchase.PurchaseStatus;
import com.peldatec.languageslist.database.LanguageInfoApp;

import dagger.hilt.android.AndroidEntryPoint;
import peldatec.com.hint.Tip;
import peldatec.com.hint.TipsList;
import peldatec.com.hint.callbacks.TipNeedToDismissTipInterface;
import peldatec.com.hint.callbacks.TipShowCallback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

@AndroidEntryPoint
public class CropActivity extends Hilt_CropActivity implements View.OnClickListener, LanguageBarInterface, BoundsViewInterface, AdsInterface, TipNeedToDismissTipInterface, View.OnLayoutChangeListener {
    /**
     * Number of recognitions a non-premium user gets per window; also the default when no count is
     * stored.
     */
    static final int ATTEMPTS_FOR_DAY = 5;
    /**
     * Remaining recognitions in the current window; updateAttempts reloads it from preferences and
     * decrementAttempts lowers it.
     */
    int currentOCRAttempts;
    /**
     * End of the current 24-hour quota window, in epoch milliseconds; 0 when nothing is stored,
     * which makes every check treat the window as ended.
     */
    long timeAtNextDay;
    ImageView imageView;
    LanguageBar languageBar;
    ImageButton backButton, editButton;
    BoundsView boundsView;
    FrameLayout loading;
    /**
     * File name for the auto-saved photo; it is fixed on the first save and carried through the
     * saved instance state, so later saves from this screen write the same name.
     */
    String nameForSavedFile;
    FrameLayout adContainer;

    @Inject
    OcrCoroutinesToInterfaceCallback ocrCoroutinesToInterfaceCallback;
    @Inject
    AllLanguagesList allLanguagesList;

    /**
     * Request codes that onActivityResult uses to tell the editor's result from the translation
     * screen's.
     */
    static final int EDITOR_RESULT = 14;
    final static int TRANSLATE_RESULT = 121;

    TipsList hintsList;
    /**
     * Keys of the two tips registered in onCreate.
     */
    public static String cropActivityHintKey1 = "cropActivityHintKey1";
    public static String cropActivityHintKey2 = "cropActivityHintKey2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        languageBar = findViewById(R.id.languageBar);
        backButton = findViewById(R.id.backButton);
        editButton = findViewById(R.id.editButton);
        boundsView = findViewById(R.id.boundsView);
        imageView = findViewById(R.id.cropImage);
        loading = findViewById(R.id.loading);
        adContainer = findViewById(R.id.adContainer);

        boundsView.setLifecycle(this);

        // The stored border-colour setting is mapped to a colour resource ID by Utils and then
        // resolved to an int; the same colour is used for both border and corners.
        int colorID = Utils.getColorResourceID(SharedPreferencesUtils.getInstance(this).getInt(SharedPreferencesUtils.SETTINGS_BORDER_COLOR_KEY, SharedPreferencesUtils.SETTINGS_BORDER_COLOR_DEFAULT));

        @ColorInt int color = getResources().getColor(colorID);
        boundsView.setBorderColor(color);
        boundsView.setCornerColor(color);

        backButton.setOnClickListener(this);

        // Once the photo is saved, the edit button is removed from the layout. So the else branch
        // of onClick can only be reached by editButton, the only other view given this listener.
        if (CurrentBitmap.photoWasSaved(this)){
            ((ViewGroup) editButton.getParent()).removeView(editButton);
        } else {
            editButton.setOnClickListener(this);
        }

        // A bitmap already held by CurrentBitmap is shown at once; otherwise loadImage fetches it
        // on a worker thread.
        if (CurrentBitmap.isBitmapCreated()){
            imageView.setImageBitmap(CurrentBitmap.getBitmap(this));
            updateImage();
        } else {
            loadImage();
        }

        SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
        // The window end is read only here; after this, decrementAttempts keeps the field current
        // itself.
        timeAtNextDay = sharedPreferencesUtils.getLong("time_next_day", 0);

        if (savedInstanceState != null) {
            nameForSavedFile = savedInstanceState.getString("nameForSavedFile");
        }

        GDPRAlert.show(this, null);

        // Both tips point at parts of the language bar: the first-language container and the
        // center button. Each dismissal calls showNext, so the tips come up one after another.
        hintsList = new TipsList(this);
        hintsList.addTipToArray(new Tip(cropActivityHintKey1, findViewById(R.id.crop_tip1), findViewById(R.id.languageBar).findViewById(R.id.firstLanguageContainer), ContextCompat.getDrawable(this, R.drawable.ic_cancel_ic_tip)));
        hintsList.addTipToArray(new Tip(cropActivityHintKey2, findViewById(R.id.crop_tip2), findViewById(R.id.languageBar).findViewById(R.id.centerButtonElevation), ContextCompat.getDrawable(this, R.drawable.ic_cancel_ic_tip)));
        hintsList.setHintShowedCallback(new TipShowCallback() {
            @Override
            public void onDismiss(String key) {
                super.onDismiss(key);
                hintsList.showNext(CropActivity.this);
            }
        });

        // The first tip appears half a second after creation; a Handler built with no arguments
        // posts to the current thread's looper, here the main thread.
        new android.os.Handler().postDelayed(() -> hintsList.showNext(this), 500);
    }

    @Override
    public void needToDismiss() {
        // Closes the tip that is currently shown, passing true to dismissCurrent.
        hintsList.dismissCurrent(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onPause stops the center-button animation, so it is restarted here if an OCR request is
        // still running.
        if (ocrCoroutinesToInterfaceCallback.isLoading()) {
            languageBar.startCenterButtonAnim();
        }

        // Refreshed on every resume, so a window that ended or a purchase made while away shows up
        // in the counter.
        updateAttempts();
        // Added here and removed in onPause, so selection resets only happen while the screen is
        // resumed.
        imageView.addOnLayoutChangeListener(this);

        // The banner is attached at once only when ads are enabled and every tip has been shown.
        // Otherwise the activity registers as the ads callback and adWasInitializedOrRemoved
        // decides later.
        if (AdsUtils.isEnable() && hintsList.allWasShowed()) {
            adWasInitializedOrRemoved(true);
        } else {
            AdsUtils.setAdsInterface(this);
        }
    }

    /**
     * Premium users get no counter. Otherwise the stored count is loaded, defaulting to 5, and
     * refilled to 5 and written back when it is not full and the window has ended. Example: stored
     * 0 with timeAtNextDay already past gives 5. timeAtNextDay itself is not moved here; the next
     * decrementAttempts starts a new window.
     */
    private void updateAttempts(){
        if (PurchaseStatus.isPremiumVersion(this)) {
            languageBar.hideAttemptsTextView();
        } else {
            long time = System.currentTimeMillis();
            SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
            currentOCRAttempts = sharedPreferencesUtils.getInt("scan_attempts", ATTEMPTS_FOR_DAY);

            if (currentOCRAttempts != ATTEMPTS_FOR_DAY && time >= timeAtNextDay) {
                currentOCRAttempts = ATTEMPTS_FOR_DAY;
                sharedPreferencesUtils.putInt("scan_attempts", ATTEMPTS_FOR_DAY).apply();
            }

            languageBar.setNumberOfAttempts(currentOCRAttempts);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors onResume: the animation, layout listener and ads callback set up there are
        // undone here, and ads are paused only when enabled.
        languageBar.stopCenterButtonAnim();
        AlertUtils.dismissAlerts();
        imageView.removeOnLayoutChangeListener(this);
        AdsUtils.setAdsInterface(null);

        if (AdsUtils.isEnable()) {
            AdsUtils.getInstance().onPause(getApplicationContext());
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the chosen file name across recreation; onCreate reads it back.
        outState.putString("nameForSavedFile", nameForSavedFile);
    }

    @SuppressLint("ClickableViewAccessibility")
    void updateImage(){
        loading.setVisibility(View.GONE);
        loading.setClickable(false);

        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                boundsView.setImageView(imageView);
            }
        });
    }

    void loadImage(){
        // getBitmap runs on a new thread; the result is applied on the UI thread, since views may
        // only be changed there.
        new Thread(() -> {
            Bitmap bitmap = CurrentBitmap.getBitmap(CropActivity.this);
            runOnUiThread(() -> {
                imageView.setImageBitmap(bitmap);
                updateImage();
            });
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only when the language bar returns true; otherwise the press is
        // consumed here.
        if (languageBar.activityNeedHandleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            finish();
        } else {
            Intent intent = new Intent(this, EditorActivity.class);
            startActivityForResult(intent, EDITOR_RESULT);
        }
    }

    @Override
    public void onLanguageBarClick() {
        // Any open tip is closed before the request starts.
        hintsList.dismissAll();
        // Without a network the user gets the no-internet alert and the quota is not checked.
        if (Utils.isNetworkActive(this)) {
            // With quota left, BoundsView gets this activity as its receiver and answers through
            // onBounds or onBoundsError. Without quota, the subscription banner opens tagged
            // "purchase_5_tries".
            if (hasUserAttempts()) {
                boundsView.sendResult(this);
            } else {
                Intent intent = new Intent(this, SubscriptionBannerActivity.class);
                intent.putExtra("openedType", "purchase_5_tries");
                startActivity(intent);
            }
        }  else {
            AlertUtils.showErrorAlert(this, AlertUtils.TYPE_NO_INTERNET_ERROR);
        }
    }

    /**
     * True for premium users, once the window has ended (the next decrement will start a new one),
     * or while attempts remain. Example: timeAtNextDay still ahead and a count of 0 gives false.
     */
    boolean hasUserAttempts() {
        return PurchaseStatus.isPremiumVersion(this) || System.currentTimeMillis() >= timeAtNextDay || currentOCRAttempts > 0;
    }

    /**
     * Inside the window, one attempt is taken off. Otherwise a new window of 86400000 ms (24
     * hours) starts with one attempt already used. Example: a first scan at time T sets
     * timeAtNextDay to T+86400000 and the count to 4; four more scans bring it to 0, and
     * hasUserAttempts stays false until T+86400000. Both writes are flushed by the single apply
     * below.
     */
    void decrementAttempts() {
        if (!PurchaseStatus.isPremiumVersion(this)) {
            long time = System.currentTimeMillis();
            SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);

            if (time < timeAtNextDay){
                currentOCRAttempts--;
                sharedPreferencesUtils.putInt("scan_attempts", currentOCRAttempts);
            } else {
                timeAtNextDay = time + 86400000L;
                currentOCRAttempts = ATTEMPTS_FOR_DAY - 1;
                sharedPreferencesUtils.putInt("scan_attempts", ATTEMPTS_FOR_DAY - 1);
                sharedPreferencesUtils.putLong("time_next_day", timeAtNextDay);
            }

            sharedPreferencesUtils.apply();
        }
    }

    @Override
    public void onLanguagesChanged() {}

    @Override
    public void onLanguagesListOpened() {
        // Opening the language list hides the current tip, passing false to dismissCurrent.
        hintsList.dismissCurrent(false);
    }

    @Override
    public void onLanguagesListClosed() {
        // The same dismissal callback as in onCreate is installed again before the next tip is
        // shown.
        hintsList.setHintShowedCallback(new TipShowCallback() {
            @Override
            public void onDismiss(String key) {
                super.onDismiss(key);
                hintsList.showNext(CropActivity.this);
            }
        });
        hintsList.showNext(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful editor result reloads the bitmap and rebinds the frame; a cancelled edit
        // leaves the image as it was. The translation screen refreshes the languages whatever its
        // result code.
        switch (requestCode) {
            case EDITOR_RESULT:
                if (resultCode == RESULT_OK){
                    imageView.setImageBitmap(CurrentBitmap.getBitmap(this));
                    updateImage();
                }
                break;
            case TRANSLATE_RESULT:
                languageBar.updateLanguages();
                break;
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Any layout change of the image view resets the selection, whether or not its size
        // changed.
        boundsView.resetPoints();
    }

    @Override
    public void onPurchaseResult(boolean userIsPremium, boolean newResult, boolean connectionError, int errorCode) {
        // A new purchase result refreshes the counter on the UI thread; super then shows the
        // purchase alert.
        runOnUiThread(() -> {
            if (newResult)
                updateAttempts();
        });
        super.onPurchaseResult(userIsPremium, newResult, connectionError, errorCode);
    }

    @Override
    public void onBounds(Rect selectedRect, Point[] points) {
        // Only the rectangular selection mode is supported here
        if (!boundsView.isRectangularMode()) {
            throw new NullPointerException();
        }

        // Crops the current bitmap to the selected rectangle; the points are not used here. The
        // rectangle must lie inside the bitmap, or createBitmap throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(CurrentBitmap.getBitmap(this), selectedRect.left, selectedRect.top, selectedRect.width(), selectedRect.height());

        startRecognize(bitmap);
    }

    @Override
    public void onBoundsError(boolean isBitmapWithoutChanges) {
        // A failed, changed selection shows the small-area alert. An untouched frame recognizes
        // the whole photo from a mutable ARGB_8888 copy, because startRecognize recycles the
        // bitmap it is given and the copy leaves CurrentBitmap's own bitmap intact.
        if (!isBitmapWithoutChanges){
            AlertUtils.showErrorAlert(this, AlertUtils.TYPE_CROP_SMALL_AREA_ERROR);
        } else {
            Bitmap bitmap = CurrentBitmap.getBitmap(this).copy(Bitmap.Config.ARGB_8888, true);
            startRecognize(bitmap);
        }
    }

    /**
     * Runs only when auto-save is on and the photo is not yet saved. The name comes from the date
     * pattern resource plus ".png" and is set once. The PNG is written on a new thread into the
     * app's files directory; PNG is lossless, so the quality value has no effect. The path is
     * recorded through DBUtils only after the stream closes; on IOException the stack trace is
     * printed and no record is made.
     */
    void saveImage(){
        SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
        boolean autoSave = sharedPreferencesUtils.getBoolean(SharedPreferencesUtils.SETTINGS_AUTO_SAVE_KEY, SharedPreferencesUtils.SETTINGS_AUTO_SAVE_DEFAULT);

        if (autoSave && !CurrentBitmap.photoWasSaved(this)) {
            if (nameForSavedFile == null) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.data_format_for_default_name), Locale.getDefault());
                nameForSavedFile = simpleDateFormat.format(new Date()) + ".png";
            }

            new Thread(() -> {
                try {
                    String path = getFilesDir() + "/" + nameForSavedFile;
                    FileOutputStream fos = new FileOutputStream(path);
                    CurrentBitmap.getBitmap(CropActivity.this).compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();

                    DBUtils.saveImage(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }

    /**
     * Recognizes with the first language of the bar. Both result callbacks act only while the
     * activity is at least STARTED. On the UI thread they recycle the bitmap, so the caller must
     * not use it afterwards, and stop the animation.
     */
    void startRecognize(Bitmap bitmap){
        LanguageInfoApp language = languageBar.getFirstLanguageInfo();

        ocrCoroutinesToInterfaceCallback.ocr(language, bitmap, OcrResultHandleType.BASIC, new OcrInterface() {
            @Override
            public void onOcrSuccess(String result, @Nullable String json) {
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    runOnUiThread(() -> {
                        bitmap.recycle();
                        languageBar.stopCenterButtonAnim();

                        // Null or empty text shows the recognise error. Nothing is saved and no attempt
                        // is used.
                        if (result != null && !result.isEmpty()) {
                            // Order on success: save the photo, log the event with the language's
                            // ISO 639-1 code, spend one attempt, then open TranslateActivity for a
                            // result.
                            saveImage();
                            EventsUtils.recognitionEvent(allLanguagesList.getLanguageISO_639_1(languageBar.getFirstLanguageId()));
                            decrementAttempts();

                            Intent intent = new Intent(CropActivity.this, TranslateActivity.class);
                            intent.putExtra(TranslateActivity.INPUT_TEXT_KEY, result);
                            startActivityForResult(intent, TRANSLATE_RESULT);
                        } else {
                            AlertUtils.showErrorAlert(CropActivity.this, AlertUtils.TYPE_RECOGNIZE_ERROR);
                        }
                    });
                }
            }

            @Override
            public void onOcrLoading(boolean isLoading) {
                // Starts the center-button animation; the isLoading flag is not read.
                runOnUiThread(() -> languageBar.startCenterButtonAnim());
            }

            @Override
            public void onOcrError(@Nullable ResourceError error) {
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    runOnUiThread(() -> {
                        bitmap.recycle();
                        languageBar.stopCenterButtonAnim();
                        // A missing error, a missing code or UNKNOWN_ERROR_CODE shows something went wrong.
                        // NO_CONNEXION_ERROR_CODE shows no internet. Any other code shows nothing.
                        if (error != null && error.getCode() != null && error.getCode() != ResourceKt.UNKNOWN_ERROR_CODE) {
                            if (error.getCode() == ResourceKt.NO_CONNEXION_ERROR_CODE) {
                                AlertUtils.showErrorAlert(CropActivity.this, AlertUtils.TYPE_NO_INTERNET_ERROR);
                            }
                        } else {
                            AlertUtils.showErrorAlert(CropActivity.this, AlertUtils.TYPE_SOMETHING_WENT_WRONG_ERROR);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void adWasInitializedOrRemoved(boolean needToShow) {
        if (needToShow) {
            AdsUtils adsUtils = AdsUtils.getInstance();
            adsUtils.switchToBannerMode(this);
            // The banner is added only when the container is empty, so repeated calls do not stack
            // views; ads are resumed on every call. A false needToShow does nothing.
            if (adContainer.getChildCount() == 0) {
                adContainer.addView(adsUtils.getBannerView(() -> CropActivity.this));
            }
            AdsUtils.getInstance().onResume(getApplicationContext());
        }
    }
}
