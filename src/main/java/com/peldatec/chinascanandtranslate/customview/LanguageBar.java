/*
 * Implements a language bar view that shows the chosen first and second language codes, a round
 * centre action button and a swap button that is built in code. The constructor reads layout
 * attributes, then init inflates the layout, builds the buttons and loads the stored language ids
 * from shared preferences. Tapping a language side attaches the injected LanguageListView into a
 * container looked up in the hosting Activity. While the list is open, picks and swaps change only
 * the list view's working ids and the text views. The bar's own selected ids are replaced through
 * updateLanguages(int, int) when the list closes. The context must be both an Activity and a
 * LanguageBarInterface, because both casts are made on it.
 */
package com.peldatec.chinascanandtranslate.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.interfaces.LanguageBarInterface;
import com.peldatec.chinascanandtranslate.interfaces.LanguagesClickListener;
import com.peldatec.chinascanandtranslate.structures.AllLanguagesList;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;
import com.peldatec.chinascanandtranslate.utils.Utils;
import com.peldatec.chinascanandtranslate.utils.purchase.PurchaseStatus;
import com.peldatec.languageslist.database.LanguageInfoApp;

import peldatec.com.roundbackground.RoundBackgroundLayout;

import javax.inject.Inject;

public class LanguageBar extends Hilt_LanguageBar implements View.OnClickListener, LanguagesClickListener {
    /**
     * Dims the side that is not being edited and the disabled swap button; onClick compares the
     * swap button's alpha with 1f, so this value also acts as its enabled flag.
     */
    public static final float INACTIVE_ALPHA_VALUE = 0.5f;
    /**
     * These margins are in dp inside the 50dp card, so the OCR icon gets 50 - 2*9 = 32dp of space
     * and the translate icon 50 - 2*12 = 26dp.
     */
    private static final int OCR_MARGIN = 9;
    private static final int TRANSLATE_MARGIN = 12;
    RoundBackgroundLayout attemptsContainer;
    TextView attemptsTextView;
    View blockUIView;
    ImageView changeLanguagesButton;
    @Inject
    LanguageListView languageListView;
    ImageView centerButton;
    FrameLayout centerButtonContainer;
    CardView centerButtonElevation;
    FrameLayout.LayoutParams imageParams;
    TextView firstLanguageText, secondLanguageText;
    LanguageBarInterface languageBarInterface;
    ViewGroup languageListViewContainer;
    RoundBackgroundLayout firstLanguageContainer, secondLanguageContainer;
    /**
     * Tells which side the open list edits; it decides which working id click writes and which
     * container getInactiveContainer returns.
     */
    boolean isFirstLanguageSelected;
    @Inject
    AllLanguagesList allLanguagesList;
    private int selectedFirstLanguageID;
    private int selectedSecondLanguageID;
    private boolean isRecognitionMode;
    /**
     * These are resource ids of views in the hosting Activity, not in this layout; both are
     * resolved lazily and cached by their getters.
     */
    int languageListViewContainerID, blockUIViewID;

    public LanguageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A missing id attribute yields -1.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LanguageBar);
        languageListViewContainerID = a.getResourceId(R.styleable.LanguageBar_languageListContainer, -1);
        blockUIViewID = a.getResourceId(R.styleable.LanguageBar_blockUIView, -1);
        isRecognitionMode = a.getBoolean(R.styleable.LanguageBar_isRecognitionMode, false);
        a.recycle();
        // Must run after the attributes are read, because createButtons and
        // initCenterButtonContainer depend on isRecognitionMode.
        init();
    }

    void init() {
        inflate(getContext(), R.layout.language_bar, this);
        firstLanguageContainer = findViewById(R.id.firstLanguageContainer);
        secondLanguageContainer = findViewById(R.id.secondLanguageContainer);
        firstLanguageText = findViewById(R.id.firstLanguageText);
        secondLanguageText = findViewById(R.id.secondLanguageText);
        centerButtonContainer = findViewById(R.id.centerButtonContainer);
        attemptsTextView = findViewById(R.id.attemptsTextView);
        attemptsContainer = findViewById(R.id.attemptsContainer);
        // Builds the buttons first, because initCenterButtonContainer adds the card and
        // updateLanguages sets the swap button's alpha.
        createButtons();
        initCenterButtonContainer();
        // Throws ClassCastException if the hosting context does not implement
        // LanguageBarInterface.
        languageBarInterface = (LanguageBarInterface) getContext();
        // Gives the list view its back-reference; it later also passes this bar to the adapter as
        // its click listener.
        languageListView.setLanguageBar(this);
        updateLanguages();
        firstLanguageContainer.setOnClickListener(this);
        secondLanguageContainer.setOnClickListener(this);
        changeLanguagesButton.setOnClickListener(this);
        centerButton.setOnClickListener(this);
    }

    /**
     * Only sets the text; whether the counter is visible is decided in initCenterButtonContainer
     * and hideAttemptsTextView.
     */
    public void setNumberOfAttempts(int currentAttempts) {
        attemptsTextView.setText(String.valueOf(currentAttempts));
    }

    /**
     * Get current first and second language, and set to TextView
     */
    public void updateLanguages() {
        SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(getContext());
        // Id 0 is used for either side when nothing has been stored yet.
        selectedFirstLanguageID = sharedPreferencesUtils.getInt(SharedPreferencesUtils.FIRST_LANGUAGE_KEY, 0);
        selectedSecondLanguageID = sharedPreferencesUtils.getInt(SharedPreferencesUtils.SECOND_LANGUAGE_KEY, 0);
        //Set values on textViews
        firstLanguageText.setText(allLanguagesList.getLanguageISO_639_2(selectedFirstLanguageID));
        secondLanguageText.setText(allLanguagesList.getLanguageISO_639_2(selectedSecondLanguageID));

//      If the second language is not available for recognition, set transparency to the change button
        float buttonAlpha = allLanguagesList.isGoogleOcr(selectedSecondLanguageID)? 1 : INACTIVE_ALPHA_VALUE;
        // onClick reads this alpha to decide whether a swap is allowed.
        changeLanguagesButton.setAlpha(buttonAlpha);

    }

    /**
     * Called from the language list view when the user
     * changed languages. Stores the new first and second
     * language ids and notifies the interface.
     */
    void updateLanguages(int firstLanguageId, int secondLanguageId) {
        // Reached from the list view's close path after the ids are written to preferences; the
        // text views are not touched because click and swap have already set them.
        selectedFirstLanguageID = firstLanguageId;
        selectedSecondLanguageID = secondLanguageId;
        if (languageBarInterface != null) {
            languageBarInterface.onLanguagesChanged();
        }
    }

    /**
     * Create language bar buttons views
     */
    void createButtons() {
        // Wrap-content, centred params used only for the swap button.
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.CENTER;
        // A 50dp card with a 25dp corner radius draws as a circle.
        FrameLayout.LayoutParams cardViewParams = new FrameLayout.LayoutParams(Utils.dpToPx(50), Utils.dpToPx(50));
        cardViewParams.gravity = Gravity.CENTER;
        // Kept as a field and shared with centerButton, so later setMargins calls on this object
        // change the icon's inset.
        imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageParams.setMargins(Utils.dpToPx(TRANSLATE_MARGIN), Utils.dpToPx(TRANSLATE_MARGIN), Utils.dpToPx(TRANSLATE_MARGIN), Utils.dpToPx(TRANSLATE_MARGIN));
        centerButtonElevation = new CardView(getContext());
        centerButtonElevation.setLayoutParams(cardViewParams);
        centerButtonElevation.setId(R.id.centerButtonElevation);
        centerButtonElevation.setCardElevation(Utils.dpToPx(10));
        centerButtonElevation.setRadius(Utils.dpToPx(25));
        centerButtonElevation.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPink));
        centerButton = new ImageView(getContext());
        centerButton.setLayoutParams(imageParams);
        if (isRecognitionMode) {
            centerButton.setImageResource(R.drawable.ic_ocr);
            imageParams.setMargins(Utils.dpToPx(OCR_MARGIN), Utils.dpToPx(OCR_MARGIN), Utils.dpToPx(OCR_MARGIN), Utils.dpToPx(OCR_MARGIN));
        } else {
            centerButton.setImageResource(R.drawable.ic_translate);
            imageParams.setMargins(Utils.dpToPx(TRANSLATE_MARGIN), Utils.dpToPx(TRANSLATE_MARGIN), Utils.dpToPx(TRANSLATE_MARGIN), Utils.dpToPx(TRANSLATE_MARGIN));
        }
        centerButton.setId(R.id.centerButton);
        centerButton.setBackgroundColor(getResources().getColor(R.color.colorPink));
        centerButtonElevation.addView(centerButton);
        changeLanguagesButton = new ImageView(getContext());
        changeLanguagesButton.setLayoutParams(buttonParams);
        changeLanguagesButton.setId(R.id.changeLanguagesButton);
        changeLanguagesButton.setImageResource(R.drawable.ic_switch_language);
    }

    /**
     * The passed id is used by changeList only when the list view's working first id is still -1.
     */
    void setFirstLanguageSelected() {
        isFirstLanguageSelected = true;
        secondLanguageContainer.setAlpha(INACTIVE_ALPHA_VALUE);
        firstLanguageContainer.setAlpha(1);
        languageListView.changeList(true, selectedFirstLanguageID);
    }

    void setSecondLanguageSelected() {
        isFirstLanguageSelected = false;
        firstLanguageContainer.setAlpha(INACTIVE_ALPHA_VALUE);
        secondLanguageContainer.setAlpha(1);
        languageListView.changeList(false, selectedSecondLanguageID);
    }

    /**
     * Puts the action button back in place of the swap button. The attempts counter is shown only
     * in recognition mode for a non-premium user.
     */
    void initCenterButtonContainer() {
        centerButtonContainer.removeAllViews();
        centerButtonContainer.addView(centerButtonElevation);
        if (isRecognitionMode && !PurchaseStatus.isPremiumVersion(getContext())) {
            attemptsTextView.setVisibility(VISIBLE);
            attemptsContainer.setVisibility(VISIBLE);
        }
    }

    public void hideAttemptsTextView() {
        attemptsContainer.setVisibility(INVISIBLE);
        attemptsTextView.setVisibility(INVISIBLE);
    }

    /**
     * While the list is open, the centre slot holds the swap button instead of the action button;
     * the list view calls this when its opening animation ends.
     */
    void addChangeLanguageButton() {
        hideAttemptsTextView();
        centerButtonContainer.removeAllViews();
        centerButtonContainer.addView(changeLanguagesButton);
    }

    /**
     * Taps are refused while the centre drawable is a running Animatable, such as the loading icon
     * started by startCenterButtonAnim; any drawable that is not Animatable counts as clickable.
     */
    boolean isLanguageBarClickable() {
        return centerButton.getDrawable() instanceof Animatable ? ! ((Animatable) centerButton.getDrawable()).isRunning()
                : true;
    }

    public void startCenterButtonAnim() {
        // The loading drawable always uses the 12dp margin, whatever the mode.
        centerButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ocr_loading_ic));
        imageParams.setMargins(Utils.dpToPx(TRANSLATE_MARGIN), Utils.dpToPx(TRANSLATE_MARGIN), Utils.dpToPx(TRANSLATE_MARGIN), Utils.dpToPx(TRANSLATE_MARGIN));
        if (centerButton.getDrawable() instanceof Animatable) {
            ((Animatable) centerButton.getDrawable()).start();
        }
    }

    public void stopCenterButtonAnim() {
        if (centerButton.getDrawable() instanceof Animatable) {
            ((Animatable) centerButton.getDrawable()).stop();
        }
        // Restores the same icon and margin pair that createButtons chose for this mode.
        if (isRecognitionMode) {
            centerButton.setImageResource(R.drawable.ic_ocr);
            imageParams.setMargins(Utils.dpToPx(OCR_MARGIN), Utils.dpToPx(OCR_MARGIN), Utils.dpToPx(OCR_MARGIN), Utils.dpToPx(OCR_MARGIN));
        } else {
            centerButton.setImageResource(R.drawable.ic_translate);
            imageParams.setMargins(Utils.dpToPx(TRANSLATE_MARGIN), Utils.dpToPx(TRANSLATE_MARGIN), Utils.dpToPx(TRANSLATE_MARGIN), Utils.dpToPx(TRANSLATE_MARGIN));
        }
    }

    public int getFirstLanguageId() {
        return selectedFirstLanguageID;
    }

    /**
     * Looks up the committed selected id, so it does not reflect picks made in an open list until
     * that list closes.
     */
    public LanguageInfoApp getFirstLanguageInfo() {
        return allLanguagesList.getLanguageInfo(selectedFirstLanguageID);
    }

    public LanguageInfoApp getSecondLanguageInfo() {
        return allLanguagesList.getLanguageInfo(selectedSecondLanguageID);
    }

    public int getSecondLanguageId() {
        return selectedSecondLanguageID;
    }

    /**
     * Called by the list view once its removal animation has finished.
     */
    public void languagesWasClosed() {
        if (languageBarInterface != null) languageBarInterface.onLanguagesListClosed();
    }

    /**
     * Language bar click handler
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.centerButton:
                // Taps on the action button are ignored while the loading animation runs.
                if (isLanguageBarClickable())
                    languageBarInterface.onLanguageBarClick();
                break;

            case R.id.changeLanguagesButton:
                // Only swaps when the current second language passed the isGoogleOcr check.
                if (changeLanguagesButton.getAlpha() == 1f) {
                    // Swaps the list view's working ids, not selectedFirst/SecondLanguageID; those
                    // are committed when the list closes.
                    int temp = languageListView.currentFirstLanguageId;
                    languageListView.currentFirstLanguageId = languageListView.currentSecondLanguageId;
                    languageListView.currentSecondLanguageId = temp;
                    firstLanguageText.setText(allLanguagesList.getLanguageISO_639_2(languageListView.currentFirstLanguageId));
                    secondLanguageText.setText(allLanguagesList.getLanguageISO_639_2(languageListView.currentSecondLanguageId));
                    // Recomputes the swap button's enabled state for the language that is now
                    // second.
                    changeLanguagesButton.setAlpha(allLanguagesList.isGoogleOcr(languageListView.currentSecondLanguageId)? 1f : INACTIVE_ALPHA_VALUE);
                    // The edited side follows the language that moved. For example, editing first
                    // with A/B gives B/A after the swap, and selection moves to the second side,
                    // which now holds A.
                    if (isFirstLanguageSelected) {
                        setSecondLanguageSelected();
                    } else {
                        setFirstLanguageSelected();
                    }
                }
                break;
            case R.id.firstLanguageContainer:
                // If the list is already attached, only the edited side changes; otherwise the
                // list is opened.
                if (languageListView.getParent() != null) {
                    setFirstLanguageSelected();
                } else {
                    if (isLanguageBarClickable()) {
                        // Set before addLanguageListView, because both changeList and the list's
                        // attach animation read it.
                        isFirstLanguageSelected = true;
                        addLanguageListView();
                        if (languageBarInterface != null) languageBarInterface.onLanguagesListOpened();
                    }
                }
                break;
            case R.id.secondLanguageContainer:
                if (languageListView.getParent() != null) {
                    setSecondLanguageSelected();
                } else {
                    if (isLanguageBarClickable()) {
                        isFirstLanguageSelected = false;
                        addLanguageListView();
                        if (languageBarInterface != null) languageBarInterface.onLanguagesListOpened();
                    }
                }
                break;
        }
    }

    /**
     * The cast requires the context to be an Activity; the lookup result is cached after the first
     * call.
     */
    View getBlockUIView() {
        if (blockUIView == null)
            blockUIView = ((Activity) getContext()).findViewById(blockUIViewID);
        return blockUIView;
    }

    public boolean isUIAvailable() {
        // A clickable blocker view means the UI is blocked, so availability is the inverse.
        return !getBlockUIView().isClickable();
    }

    public void manageUIAvailability(boolean available) {
        // The list view passes false when an open or close animation starts and true when it ends.
        getBlockUIView().setClickable(!available);
    }

    /**
     * Get first or second language container,
     * that not currently selected
     */
    ViewGroup getInactiveContainer() {
        // The list view animates this container's alpha, dimming it on open and restoring it to 1
        // on close.
        return isFirstLanguageSelected ? secondLanguageContainer : firstLanguageContainer;
    }

    ViewGroup getLanguageViewListContainer() {
        if (languageListViewContainer == null)
            languageListViewContainer = ((Activity) getContext()).findViewById(languageListViewContainerID);
        return languageListViewContainer;
    }

    void addLanguageListView() {
        // Sets the list contents before attaching, because attaching starts the list view's
        // onAttachedToWindow init and slide-in.
        languageListView.changeList(isFirstLanguageSelected, isFirstLanguageSelected ? selectedFirstLanguageID : selectedSecondLanguageID);
        // The guard keeps the list from being added to the container twice.
        if (languageListView.getParent() == null)
            getLanguageViewListContainer().addView(languageListView);
    }

    /**
     * This method running when user
     * tap "Back button"
     *
     * @return - true, if "Language list view"
     * is not shown and the activity should handle
     * the back press, otherwise - false
     */
    public boolean activityNeedHandleBackPressed() {
        // detach returns false only when the list is not attached. While the list is attached it
        // returns true even if an animation is blocking the UI, so the back press is consumed and
        // the activity does not handle it.
        return !languageListView.detach();
    }

    @Override
    public void click(int languageID) {
        // The adapter calls this with the picked id; only the working id and the text change here,
        // and they are persisted when the list closes.
        if (isFirstLanguageSelected) {
            languageListView.currentFirstLanguageId = languageID;
            firstLanguageText.setText(allLanguagesList.getLanguageISO_639_2(languageID));
        } else {
            // Picking a second language also recomputes whether swapping is allowed.
            changeLanguagesButton.setAlpha(allLanguagesList.isGoogleOcr(languageID)? 1f : INACTIVE_ALPHA_VALUE);
            languageListView.currentSecondLanguageId = languageID;
            secondLanguageText.setText(allLanguagesList.getLanguageISO_639_2(languageID));
        }
    }
}
