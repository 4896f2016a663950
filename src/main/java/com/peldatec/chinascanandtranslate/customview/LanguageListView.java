package com.peldatec.chinascanandtranslate.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.adapters.LanguageListAdapter;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;

import javax.inject.Inject;

/**
 * Sliding panel listing languages for one slot of the bar. The current ids are the working
 * selection, with -1 meaning unset. On close they are compared with the initial ids to decide what
 * to save.
 */
public class LanguageListView extends Hilt_LanguageListView implements View.OnClickListener {
    LanguageBar languageBar;
    @Inject
    LanguageListAdapter languageListAdapter;
    RecyclerView recyclerView;
    ImageButton closeButton;
    int initialFirstLanguageId;
    int initialSecondLanguageId;
    int animationDuration;
    int currentFirstLanguageId = -1;
    int currentSecondLanguageId = -1;

    @Inject
    public LanguageListView(Context context) {
        super(context);
        inflate(context, R.layout.language_container_view, this);
        recyclerView = findViewById(R.id.recyclerView);
        closeButton = findViewById(R.id.closeButton);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The platform medium animation time is used for both slide-in and slide-out.
        animationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        closeButton.setOnClickListener(this);
    }

    /**
     * This must be called before the view is attached, because onAttachedToWindow and init use
     * languageBar.
     */
    void setLanguageBar(LanguageBar languageBar) {
        this.languageBar = languageBar;
    }

    /**
     * Initialize adapter data
     * @param context - context
     */
    void init(Context context ) {
        SharedPreferencesUtils sharedPreferencesUtils =  SharedPreferencesUtils.getInstance(context);
        initialFirstLanguageId = sharedPreferencesUtils.getInt(SharedPreferencesUtils.FIRST_LANGUAGE_KEY, 0);
        initialSecondLanguageId = sharedPreferencesUtils.getInt(SharedPreferencesUtils.SECOND_LANGUAGE_KEY, 0);
        currentFirstLanguageId = initialFirstLanguageId;
        currentSecondLanguageId = initialSecondLanguageId;
        /*
         * Checking: is this the first program start ?
         */
        int firstEnterFlag = sharedPreferencesUtils.getInt(SharedPreferencesUtils.LAST_INPUT_LANGUAGES_KEYS[0], -1);
//        If firstEnterFlag equal to -1, this is first enter, then add currently selected first AND second
//        languages in adapter dataList
        if (firstEnterFlag == -1) {
            // Passing true records both languages in the history without re-saving them or calling
            // back the bar.
            updateLastLanguageList(true);
        }
//        Update adapter data
        languageListAdapter.updateAdapter();
        // Shown here, not in the constructor: LanguageListView_Factory replaces the adapter
        // injected in super(context) with another one, which the rest of this class uses.
        recyclerView.setAdapter(languageListAdapter);
        languageListAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
        languageListAdapter.setLanguagesClickListener(languageBar);
    }

    /**
     * When view is attached, slide it in
     * and dim the inactive language container
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The UI stays blocked until the slide-in ends; onAnimationEnd releases it.
        languageBar.manageUIAvailability(false);
        init(getContext());
        //Move View outside screan border
        setTranslationY(((ViewGroup)getParent()).getMeasuredHeight());
        //Animation of LanguageListView appearance, last languages container transparency and languages list appearance
        ObjectAnimator inactiveAnimation = ObjectAnimator.ofFloat(languageBar.getInactiveContainer(), "alpha",
                                                                  LanguageBar.INACTIVE_ALPHA_VALUE);
        ObjectAnimator firstLanguageListAnimation = ObjectAnimator.ofFloat(this, "translationY", 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(inactiveAnimation).with(firstLanguageListAnimation);
        animatorSet.setDuration(animationDuration);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once open, the change-languages button replaces the center button.
                languageBar.addChangeLanguageButton();
                languageBar.manageUIAvailability(true);
            }
        });
        animatorSet.start();
    }

    /**
     * Switch the adapter to the input or output language list
     * and mark the current language as selected.
     * @param isInputLanguage - true for the input list, false for the output list
     * @param currentSelectedLanguageID - language Id used if no current language is set
     */
    public void changeList(boolean isInputLanguage, int currentSelectedLanguageID) {
        if (isInputLanguage) {
            if(currentFirstLanguageId == -1) {
//              if currentFirstLanguageId is -1, then used value from currentSelectedLanguageID
                languageListAdapter.changeList(true, currentSelectedLanguageID);
            } else {
//              otherwise used value from currentFirstLanguageId
                languageListAdapter.changeList(true, currentFirstLanguageId);
            }
        } else {
            if(currentSecondLanguageId == -1) {
                languageListAdapter.changeList(false, currentSelectedLanguageID);
            } else {
                languageListAdapter.changeList(false, currentSecondLanguageId);
            }
        }
    }

    /**
     * This method close "Language list view"
     * @return - false, if this list
     * is not visible
     */
    synchronized boolean detach() {
        if (getParent() == null) {
            return false;
        }
        if (languageBar.isUIAvailable()) {
//          Set that UI now not available
            languageBar.manageUIAvailability(false);
            //Add last selected pair of languages (first and second)
            updateLastLanguageList(false);
            ObjectAnimator inactiveAnimation = ObjectAnimator.ofFloat(languageBar.getInactiveContainer(),"alpha", 1);
            ObjectAnimator firstLanguageListAnimation = ObjectAnimator.ofFloat(this, "translationY", getMeasuredHeight());
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(inactiveAnimation).with(firstLanguageListAnimation);
            animatorSet.setDuration(animationDuration);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ViewGroup parent = ((ViewGroup)getParent());
                    // After removal getParent() is null, so a later detach returns false.
                    parent.removeView(LanguageListView.this);
                    languageBar.initCenterButtonContainer();
                    languageBar.manageUIAvailability(true);
                    languageBar.languagesWasClosed();
                }
            });
            animatorSet.start();
        }
        return true;
    }

    /**
     * Save changed selected languages
     * in LAST_INPUT_LANGUAGES_KEYS and LAST_OUTPUT_LANGUAGES_KEYS.
     * Unless isFirstEnter is set, also store the selection
     * and update the language bar.
     */
    void updateLastLanguageList(boolean isFirstEnter) {
        SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(getContext());
        if(initialFirstLanguageId != currentFirstLanguageId || isFirstEnter) {
//           If this is first enter, add current first and second languages in last input and output languages list
            addLanguageToLastLanguageList(currentFirstLanguageId, SharedPreferencesUtils.LAST_INPUT_LANGUAGES_KEYS);
            if(!isFirstEnter) sharedPreferencesUtils.putInt(SharedPreferencesUtils.FIRST_LANGUAGE_KEY, currentFirstLanguageId).apply();
        }
        if(initialSecondLanguageId != currentSecondLanguageId || isFirstEnter) {
//          If this is first enter, add current first and second languages in last input and output languages list
            addLanguageToLastLanguageList(currentSecondLanguageId, SharedPreferencesUtils.LAST_OUTPUT_LANGUAGES_KEYS);
            if(!isFirstEnter) sharedPreferencesUtils.putInt(SharedPreferencesUtils.SECOND_LANGUAGE_KEY, currentSecondLanguageId).apply();
        }
//      UPDATE TEXT IN LANGUAGE PANEL
        if(!isFirstEnter) {
            languageBar.updateLanguages(currentFirstLanguageId, currentSecondLanguageId);
        }
    }

    /**
     * Get language position in last languages list.
     * If languageId is not in the list, return the
     * first empty position, or the last array position
     * if the list is full
     */
    int getLanguagePositionInLastLanguageList(int languageId, String[] sharedPreferencesKeys) {
        SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(getContext());
        int currentLanguage;
        for(int i = 0; i < sharedPreferencesKeys.length; i++) {
            currentLanguage = sharedPreferencesUtils.getInt(sharedPreferencesKeys[i], -1);
            if (currentLanguage == languageId || currentLanguage == -1) {
                return i;
            }
        }
        return sharedPreferencesKeys.length - 1;
    }

    void addLanguageToLastLanguageList(int languageId, String[] sharedPreferencesKeys) {
        SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(getContext());
        int languagePosition = getLanguagePositionInLastLanguageList(languageId, sharedPreferencesKeys);
//      Shift the entries before 'languagePosition' one slot to the right,
//      then put the language at the front of the list
        for(int i = languagePosition; i > 0; i--) {
            int previousId = sharedPreferencesUtils.getInt(sharedPreferencesKeys[i - 1], -1);
            if(previousId != -1) sharedPreferencesUtils.putInt(sharedPreferencesKeys[i], previousId);
        }
        sharedPreferencesUtils.putInt(sharedPreferencesKeys[0], languageId).apply();
    }

    @Override
    public void onClick(View v) {
        // The close button goes through the same path as the back button.
        detach();
    }
}
