/*
 * Shows one translation record: an editable source text and its translated output. The record is
 * either loaded from the database by id or built from plain text in the intent and saved at once.
 * A tap on the language bar's centre sends the trimmed input to the injected translate callback; a
 * successful result is written into translateInfo, shown in the expanded output pane and stored
 * through insertOrUpdateDB. lastSavedInputText and lastSavedOutputText hold what was last stored,
 * so closeActivity can tell whether to ask about unsaved changes. A broadcast receiver, registered
 * in onResume or once text-to-speech is ready and removed in onPause, rechecks speech support, and
 * play buttons show availability only through their alpha, which onClick reads back.
 */
package com.peldatec.chinascanandtranslate.activities;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.adapters.ScansTextsAdapter;
import com.peldatec.chinascanandtranslate.customview.CustomEditText;
import com.peldatec.chinascanandtranslate.customview.LanguageBar;
import com.peldatec.chinascanandtranslate.dataBase.DBUtils;
import com.peldatec.chinascanandtranslate.interfaces.LanguageBarInterface;
import com.peldatec.chinascanandtranslate.network.ResourceError;
import com.peldatec.chinascanandtranslate.network.ResourceKt;
import com.peldatec.chinascanandtranslate.structures.AllLanguagesList;
import com.peldatec.chinascanandtranslate.structures.TranslateInfo;
import com.peldatec.chinascanandtranslate.utils.AlertUtils;
import com.peldatec.chinascanandtranslate.utils.EventsUtils;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;
import com.peldatec.chinascanandtranslate.utils.Utils;
import com.peldatec.chinascanandtranslate.utils.VoiceOutput;
import com.peldatec.chinascanandtranslate.utils.ads.AdsUtils;
import com.peldatec.chinascanandtranslate.utils.ads.GDPRAlert;
import com.peldatec.chinascanandtranslate.utils.ads.interfaces.AdsInterface;
import com.peldatec.chinascanandtranslate.utils.translate.TranslateCoroutinesToInterfaceCallback;
import com.peldatec.chinascanandtranslate.utils.translate.TranslateInterface;
import com.peldatec.chinascanandtranslate.utils.translate.TranslateResultHandleType;
import com.peldatec.languageslist.database.LanguageInfoApp;

import dagger.hilt.android.AndroidEntryPoint;
import peldatec.com.hint.Tip;
import peldatec.com.hint.TipView;
import peldatec.com.hint.TipsList;
import peldatec.com.hint.callbacks.TipNeedToDismissTipInterface;
import peldatec.com.hint.callbacks.TipShowCallback;

import java.util.Locale;
import java.util.Objects;

import javax.inject.Inject;

/**
 * The activity is itself the listener for the language bar, the keyboard, clicks, text-to-speech,
 * ads and tip dismissal, so every callback below works on the same fields rather than on separate
 * listener objects.
 */
@AndroidEntryPoint
public class TranslateActivity extends Hilt_TranslateActivity implements LanguageBarInterface, CustomEditText.KeyboardInterface, View.OnClickListener, VoiceOutput.TTSInterface, AdsInterface, TipNeedToDismissTipInterface {

    /**
     * Utterance ids passed to VoiceOutput.say; voiceOutputStartSpeech compares against the input
     * id only, so any other id marks the output play button as selected.
     */
    static final String INPUT_ID_FOR_VOICE_OUTPUT = "input";
    static final String OUTPUT_ID_FOR_VOICE_OUTPUT = "output";
    /**
     * Intent extra keys read by initFromIntent; when DATABASE_ID_KEY is absent the id defaults to
     * -1 and a new record is built from INPUT_TEXT_KEY.
     */
    public static final String INPUT_TEXT_KEY = "inputText";
    public static final String DATABASE_ID_KEY = "databaseId";
    /**
     * Alpha for a dimmed play button; onClick treats any alpha other than 1 as disabled, so alpha
     * is the only enabled flag the play buttons carry.
     */
    static final float INACTIVE_ALPHA_VALUE = 0.3f;

    /**
     * Ids of the three tips added in onCreate, passed to each Tip as its key.
     */
    public static String translateActivityHintKey1 = "translateActivityHintKey1";
    public static String translateActivityHintKey2 = "translateActivityHintKey2";
    public static String translateActivityHintKey3 = "translateActivityHintKey3";

    ImageButton backButton;
    TextView inputLanguageLabel;
    TextView outputLanguageLabel;
    CustomEditText inputText;
    TextView outputText;
    ImageButton inputPlayButton;
    ImageButton outputPlayButton;
    ImageButton cameraButton;
    ImageButton shareButton;
    ConstraintLayout outputContainer;
    ConstraintLayout inputContainer;
    ImageButton maximizeInputButton;
    ImageButton maximizeOutputButton;
    ImageButton copyInput;
    ImageButton copyOutput;
    LanguageBar languageBar;
    /**
     * Record being edited; insertOrUpdateDB treats a database id of -1 as not yet stored and
     * inserts instead of updating.
     */
    TranslateInfo translateInfo;
    ScrollView outputScrollView;
    /**
     * Input text as it was first stored when this screen created the record; it stays null when
     * the record was opened by database id, so the text-editing event in insertOrUpdateDB is only
     * considered for records created here.
     */
    String firstSavedText;
    /**
     * Input and output as last loaded from or written to the database; closeActivity compares the
     * screen against these to decide whether to prompt.
     */
    String lastSavedInputText;
    String lastSavedOutputText;
    Runnable voiceOutputEndSpeechRunnable;
    BroadcastReceiver internetBroadCastReceiver;
    IntentFilter filter;
    /**
     * Stays false until the receiver first runs; onClick reads it only to pick between the
     * no-internet and unsupported-language alerts for a dimmed play button.
     */
    boolean lastNetworkConnectedStatus;
    /**
     * Both flags are recomputed by verifyVoiceOutput; the input flag is also read by the
     * TextWatcher on every edit, and both are false until the first check.
     */
    boolean voiceOutputForFirstLanguageSupported;
    boolean voiceOutputForSecondLanguageSupported;

    FrameLayout adContainer;

    TipsList hintsList;

    /**
     * Translation runner; onResume asks it whether a request is still loading so the busy
     * animation and UI lock can be restored.
     */
    @Inject TranslateCoroutinesToInterfaceCallback translateCoroutinesToInterfaceCallback;
    @Inject AllLanguagesList allLanguagesList;

    //region methods of onCreat
    //флаг, установленный в true после отправки события о редактировании текста (одно на экземпляр активити)
    boolean textEditingEventWasSent;


    /**
     * при создании проверяем были ли сохранённые данные в бандл.
     * Если не были, то ищем в потоке intent значения иначе в бандле
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, which otherwise return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);

        //инициализируем переменные
        languageBar = findViewById(R.id.languageBar); //это переключалка языков
        cameraButton = findViewById(R.id.cameraButton);
        shareButton = findViewById(R.id.shareButton);
        backButton = findViewById(R.id.backButton);
        inputLanguageLabel = findViewById(R.id.input_language_label); //текст с названием языка, который нужно перевести
        inputPlayButton = findViewById(R.id.icon_vocalize_input);
        inputText = findViewById(R.id.inputText); //поле ввода текста для перевода
        maximizeInputButton = findViewById(R.id.icon_fullsize_input);
        inputContainer = findViewById(R.id.input_layout); //контейнер области ввода
        copyInput = findViewById(R.id.icon_copy_input);
        outputContainer = findViewById(R.id.output_layout); //контейнер области вывода
        outputLanguageLabel = findViewById(R.id.output_language_label);
        outputPlayButton = findViewById(R.id.icon_vocalize_output);
        outputScrollView = findViewById(R.id.output_scroll_view);
        outputText = findViewById(R.id.outputText);
        maximizeOutputButton = findViewById(R.id.icon_fullsize_output);
        copyOutput = findViewById(R.id.icon_copy_output);
        adContainer = findViewById(R.id.adContainer);

        //регаем слушателей и отключаем кнопки, тк пока перевод не отработал нечего рисовать
        backButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        inputText.setKeyboardInterface(this); //отлавливаем событие открытия клавиатуры
        inputText.addTextChangedListener(new TextWatcher() { //отлавливаем события изменения текста
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated on each edit so the input play button dims as soon as the text
                // becomes blank, e.g. typing then deleting all characters; it uses the support
                // flag from the last verifyVoiceOutput.
                setVoiceOutputEnable(inputPlayButton, voiceOutputForFirstLanguageSupported && s.toString().trim().length() != 0);
            }
        });
        inputPlayButton.setOnClickListener(this);
        outputPlayButton.setOnClickListener(this);
        copyInput.setOnClickListener(this);
        copyOutput.setOnClickListener(this);

        // Both play buttons start dimmed; they are only brightened by verifyVoiceOutput once the
        // receiver runs, or by edits when support is already known.
        inputPlayButton.setAlpha(INACTIVE_ALPHA_VALUE);
        outputPlayButton.setAlpha(INACTIVE_ALPHA_VALUE);

        //если была сохранённая инфо в бандле, то берём данные оттуда
        //иначе ищем в intent и загружаем из бд перевод
        if (savedInstanceState == null) initFromIntent();
        else initFromBundle(savedInstanceState);

        // Overwrites the language ids in translateInfo with the bar's current choice; for a stored
        // record initFromIntent first writes that record's ids into preferences and refreshes the
        // bar before this reads them back.
        updateLanguagesCode();
        // Setting the text also runs the TextWatcher, which keeps the input play button dimmed
        // while support is still unknown.
        inputText.setText(translateInfo.getInputText());

        // A restored or loaded translation expands the output pane at once with weight 1, without
        // the animation that showOutputContainer uses.
        if (translateInfo.getOutputText() != null && !translateInfo.getOutputText().trim().isEmpty()){
            outputText.setText(translateInfo.getOutputText());
            //перевод уже есть - разворачиваем контейнер вывода
            ((LinearLayout.LayoutParams) outputContainer.getLayoutParams()).weight = 1;
            outputContainer.requestLayout();
        }

        // The text size is stored in sp and applied to both fields, falling back to the
        // preferences default when unset.
        int textSize = SharedPreferencesUtils.getInstance(this).getInt(SharedPreferencesUtils.SETTINGS_TEXT_SIZE_KEY, SharedPreferencesUtils.SETTINGS_TEXT_SIZE_DEFAULT);
        inputText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        outputText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        //подготовка к проверке сетевого соединения и поддержки голосового вывода для языков
        createBroadcastAndRunnable();

        GDPRAlert.show(this, null);

        //теперь после инициализации рисуем подсказки
        hintsList = new TipsList(this);

        //добавляем подсказки с привязкой к подсвечиваемым элементам
        hintsList.addTipToArray(new Tip(translateActivityHintKey1, findViewById(R.id.translate_tip1), findViewById(R.id.input_container_card), ContextCompat.getDrawable(this, R.drawable.ic_cancel_ic_tip)));
        // The second and third tips highlight views nested inside the language bar, found by a
        // second findViewById on the bar itself.
        hintsList.addTipToArray(new Tip(translateActivityHintKey2, findViewById(R.id.translate_tip2), findViewById(R.id.languageBar).findViewById(R.id.secondLanguageContainer), ContextCompat.getDrawable(this, R.drawable.ic_cancel_ic_tip)));
        hintsList.addTipToArray(new Tip(translateActivityHintKey3, findViewById(R.id.translate_tip3), findViewById(R.id.languageBar).findViewById(R.id.centerButtonElevation), ContextCompat.getDrawable(this, R.drawable.ic_cancel_ic_tip)));

        //после скрытия подсказки показываем следующую
        hintsList.setHintShowedCallback(new TipShowCallback() { @Override public void onDismiss(String hintId) {super.onDismiss(hintId);hintsList.showNext(TranslateActivity.this);}});
        // The first tip appears 500 ms after creation on this thread's Handler; after that, the
        // dismiss callback set above shows each next tip in turn.
        new Handler().postDelayed(() -> hintsList.showNext(this), 500);
    }

    /**
     * With no database id, the intent text is trimmed (null becomes ""), e.g. "  hello " becomes
     * "hello", and the record is saved at once so it gets an id; with an id, the stored record is
     * loaded and the last-saved markers are set to its contents so closeActivity sees no change
     * until the user edits.
     */
    void initFromIntent(){
        Intent intent = getIntent();
        long id = intent.getLongExtra(DATABASE_ID_KEY, -1);
        if (id == -1){
            translateInfo = new TranslateInfo();
            String plainText = intent.getStringExtra(INPUT_TEXT_KEY);
            plainText = plainText == null ? "" : plainText.trim();
            translateInfo.setInputText(plainText);
            insertOrUpdateDB();
        }else {
            translateInfo = DBUtils.getTranslateInfo(id);
            lastSavedInputText = translateInfo.getInputText();
            lastSavedOutputText = translateInfo.getOutputText();
            // An input language id of -1 means the record has no stored languages, so the bar
            // keeps the languages already in preferences.
            if (translateInfo.getInputLanguageId() != -1){
                SharedPreferencesUtils.getInstance(this)
                        .putInt(SharedPreferencesUtils.FIRST_LANGUAGE_KEY, translateInfo.getInputLanguageId())
                        .putInt(SharedPreferencesUtils.SECOND_LANGUAGE_KEY, translateInfo.getOutputLanguageId())
                        .apply();
                languageBar.updateLanguages();
            }
        }
    }

    /**
     * The keys read here must match those written in onSaveInstanceState; a key that is absent
     * yields null or false.
     */
    void initFromBundle(@NonNull Bundle savedInstanceState){
        translateInfo = savedInstanceState.getParcelable("translateInfo");
        lastSavedInputText = savedInstanceState.getString("lastSavedInputText");
        lastSavedOutputText = savedInstanceState.getString("lastSavedOutputText");
        textEditingEventWasSent = savedInstanceState.getBoolean("eventWasSent");
        firstSavedText = savedInstanceState.getString("firstSavedText");
    }

    /**
     * Builds the end-of-speech runnable, the intent filter and the receiver only; registration
     * happens in onResume or voiceOutputIsReady, and removal in onPause.
     */
    void createBroadcastAndRunnable(){
        //задаём событие окончания речи, снимаем выделение с плей-кнопок
        voiceOutputEndSpeechRunnable = () -> {
            inputPlayButton.setSelected(false);
            outputPlayButton.setSelected(false);
        };

        //фильтр для сообщений об изменении состояния сети и конфигурации
        filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Configuration changes also trigger the receiver, so speech support is rechecked then as
        // well as on connectivity changes.
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

        //запоминаем состояние сети и перепроверяем доступность голосового вывода
        internetBroadCastReceiver = new BroadcastReceiver() { @Override public void onReceive(Context context, Intent intent) {
            // CONNECTIVITY_ACTION is a sticky broadcast, so this runs right after each
            // registration with the current network state, which is how the play buttons first get
            // enabled.
            lastNetworkConnectedStatus = Utils.isNetworkActive(context);
            verifyVoiceOutput();
        }};
    }

    /**
     * For a stored record, the last-saved markers move only when updateTranslate reports success,
     * so a failed update still counts as unsaved in closeActivity. The editing event fires at most
     * once per screen, and the flag takes the event call's return value, so a false return leaves
     * it eligible on a later save; e.g. first saved "cat", later saved "cats" sends it. For a new
     * record, saveNewTranslate is expected to assign the id, and the markers are set only if the
     * id is no longer -1.
     */
    void insertOrUpdateDB(){
        if (translateInfo.getDatabaseId() != -1){
            if (DBUtils.updateTranslate(translateInfo)){
                lastSavedInputText = translateInfo.getInputText();
                lastSavedOutputText = translateInfo.getOutputText();
                //отправляем событие если был отредактирован текст, но только один раз
                //одноразовость организовали флагом. данное редактирования текста от тех, что были при создании активити
                if (firstSavedText != null && !textEditingEventWasSent && !firstSavedText.equals(lastSavedInputText)){
                    //отправляем событие редактирования текста
                    textEditingEventWasSent = EventsUtils.textEditingEvent(translateInfo.getInputLanguageISO_639_1(allLanguagesList));
                }
            }
        }else {
            DBUtils.saveNewTranslate(translateInfo);
            if (translateInfo.getDatabaseId() != -1){
                firstSavedText = translateInfo.getInputText();
                lastSavedInputText = translateInfo.getInputText();
                lastSavedOutputText = translateInfo.getOutputText();
            }
        }
    }

    /**
     * Null text and whitespace-only text both count as empty.
     */
    boolean isTextNotEmpty(TextView textView){
        CharSequence text = textView.getText();
        return text != null && text.toString().trim().length() != 0;
    }

    /**
     * проверяет поддержку голосового вывода для обоих языков и наличие текста.
     * По результату включает или выключает кнопки воспроизведения
     */
    void verifyVoiceOutput(){
        // Locales are built from the ISO 639-1 codes of both languages, and each flag is combined
        // with a non-blank check of its field before the button alpha is set.
        VoiceOutput voiceOutput = VoiceOutput.getInstance(this);
        voiceOutputForFirstLanguageSupported = voiceOutput.isAvailableForLocale(Locale.forLanguageTag(translateInfo.getInputLanguageISO_639_1(allLanguagesList)));
        voiceOutputForSecondLanguageSupported = voiceOutput.isAvailableForLocale(Locale.forLanguageTag(translateInfo.getOutputLanguageISO_639_1(allLanguagesList)));
        setVoiceOutputEnable(inputPlayButton, voiceOutputForFirstLanguageSupported &&  isTextNotEmpty(inputText));
        setVoiceOutputEnable(outputPlayButton, voiceOutputForSecondLanguageSupported &&  isTextNotEmpty(outputText));
    }
    //endregion

    //region onResume + onPause
    @Override
    protected void onResume() {
        super.onResume();
        //если перевод ещё выполняется, восстанавливаем анимацию
        if (translateCoroutinesToInterfaceCallback.isLoading()) {
            // onPause stopped the animation and unlocked the bar while a request may still be
            // running, so both are restored here if it is.
            languageBar.startCenterButtonAnim();
            languageBar.manageUIAvailability(false);
        }

        // Clears the selected state of both play buttons, since onPause stopped any speech.
        voiceOutputEndSpeech();
        // The receiver is registered here only if text-to-speech is already initialized; otherwise
        // the init callback set next reaches voiceOutputIsReady, which registers it.
        if (VoiceOutput.getInstance(this).isInitialized()) registerReceiver(internetBroadCastReceiver, filter);
        VoiceOutput.setInitInterface(this);

        //если реклама включена и все подсказки показаны - показываем баннер, иначе ждём инициализации рекламы
        if (AdsUtils.isEnable() && hintsList.allWasShowed()) adWasInitializedOrRemoved(true);
        else AdsUtils.setAdsInterface(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unlocked on pause; a translate result that arrives while the activity is below STARTED
        // is dropped, and onResume relocks only while isLoading reports a running request.
        languageBar.stopCenterButtonAnim();
        languageBar.manageUIAvailability(true);

        // Detaches the init callback so a late text-to-speech start does not register the receiver
        // on a paused activity.
        VoiceOutput.setInitInterface(null);
        VoiceOutput.stopTextToSpeech();
        AlertUtils.dismissAlerts();

        // The receiver may never have been registered when text-to-speech was not ready, and
        // unregisterReceiver then throws IllegalArgumentException, which is swallowed here.
        try {
            unregisterReceiver(internetBroadCastReceiver);
        }catch (Exception ignored){}

        // Clears the ads callback so ad initialization does not add a banner while paused;
        // onResume sets it again or shows the banner directly.
        AdsUtils.setAdsInterface(null);
        if (AdsUtils.isEnable()) AdsUtils.getInstance().onPause(getApplicationContext());
    }
    //endregion

    //region onSaveOnstanceState + updateLanguageCode
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the record, the markers and the event flag are saved; an in-flight request is not,
        // and onResume relies on isLoading for that.
        super.onSaveInstanceState(outState);
        //сохраняем состояние в бандл
        outState.putParcelable("translateInfo", translateInfo);
        outState.putString("lastSavedInputText", lastSavedInputText);
        outState.putString("lastSavedOutputText", lastSavedOutputText);
        outState.putString("firstSavedText", firstSavedText);
        outState.putBoolean("eventWasSent", textEditingEventWasSent);
    }

    //обновляем языки в translateInfo и их названия на экране
    void updateLanguagesCode() {
        // The ids come from the bar, and the displayed names are looked up through
        // allLanguagesList.
        translateInfo.setInputLanguageId(languageBar.getFirstLanguageId());
        translateInfo.setOutputLanguageId(languageBar.getSecondLanguageId());
        inputLanguageLabel.setText(translateInfo.getInputLanguageName(allLanguagesList));
        outputLanguageLabel.setText(translateInfo.getOutputLanguageName(allLanguagesList));
    }
    //endregion

    //region methods for setUI + a void for set icon alpha
    //показываем обновившийся текст перевода - ставим или выключаем кнопку и скролим до 0
    void updateOutputText(boolean forceDisable){
        // forceDisable is used where the output is known to be empty or failed; it skips the
        // support check and the scroll reset, which only the normal path does.
        outputText.setText(translateInfo.getOutputText());
        //при принудительном отключении выключаем кнопку без проверки
        if (forceDisable) setVoiceOutputEnable(outputPlayButton, false);
        else {
            setVoiceOutputEnable(outputPlayButton, voiceOutputForSecondLanguageSupported && isTextNotEmpty(outputText));
            outputScrollView.scrollTo(0,0);
        }
    }

    //меняет прозрачность плей-кнопки в зависимости от доступности воспроизведения
    void setVoiceOutputEnable(ImageButton playButton, boolean enabled){
        // Only the alpha changes and the button stays clickable, so onClick can still explain why
        // playback is unavailable.
        if (enabled) playButton.setAlpha(1f);
        else playButton.setAlpha(INACTIVE_ALPHA_VALUE);
    }

    //проверяет строки на одинаковость
    boolean isStringEquals(String first, String second){
        // Null-safe equality: true when both are null, or both are non-null and equal; e.g. (null,
        // null) is true, (null, "") is false, ("a", "a") is true.
        boolean firstIsNull =first == null;
        boolean secondIsNull = second == null;
        return !(!firstIsNull || !secondIsNull) || (!firstIsNull && !secondIsNull && first.equals(second));
    }
    //endregion

    //region onBackPressed + closeActivity
    //если текст или перевод изменились, спрашиваем о сохранении, иначе просто закрываем
    void closeActivity(){
        // The trimmed input is compared with the last saved input, e.g. saved "hello" and field
        // "hello " count as unchanged; if lastSavedInputText is null this is never equal, so the
        // prompt appears.
        String inputString = inputText.getText() == null ? "" : inputText.getText().toString().trim();
        boolean inputResultStringEquals = inputString.equals(lastSavedInputText); //плоский текст в инпуте не изменился?

        //если ничего не изменилось, то просто закрываем активити
        if (inputResultStringEquals && isStringEquals(lastSavedOutputText, translateInfo.getOutputText())) finish();
        else AlertUtils.showUnsavedChangeAlert(this, () -> {
            //если текст поменялся, то сохраняем его и сбрасываем перевод
            if (!inputResultStringEquals){
                translateInfo.setInputText(inputText.getText() == null ? "" : inputText.getText().toString().trim());
                translateInfo.setOutputText(null);
            }
            insertOrUpdateDB();
            finish();
        }, this::finish);
    }

    /**
     * пока UI заблокирован, нажатие назад игнорируем; иначе, если панель языков не обработала его сама, закрываем активити
     */
    @Override
    public void onBackPressed() {
        if (!languageBar.isUIAvailable()) return;
        if (languageBar.activityNeedHandleBackPressed()) closeActivity();
    }//endregion

    //region methods of Layouts functions + language list interface
    /**
     * плавно разворачивает контейнер вывода, увеличивая его вес до 1
     */
    void showOutputContainer(){
        // Animates the weight linearly from its current value to 1 over 200 ms, e.g. 0 to 1,
        // requesting layout on each frame; a weight already at 1 starts no animation.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) outputContainer.getLayoutParams();
        if (layoutParams.weight != 1f) {
            ValueAnimator weightAnimator = ValueAnimator.ofFloat(layoutParams.weight, 1f);
            weightAnimator.setDuration(200);
            weightAnimator.setInterpolator(new LinearInterpolator());
            weightAnimator.addUpdateListener(animation -> {
                layoutParams.weight = (float) animation.getAnimatedValue();
                outputContainer.requestLayout();
            });
            weightAnimator.start();
        }
    }

    private void copyToClipboard(String text) {
        // Stores the text as a plain-text clip labelled "Copied Text" and confirms with a short
        // toast.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show(); // Показываем сообщение
    }

    @Override
    public void onLanguageBarClick() {
        // Open tips and speech are ended first so neither overlaps the request.
        hintsList.dismissAll();
        VoiceOutput.stopTextToSpeech();
        voiceOutputEndSpeech();

        Editable editable = inputText.getText();
        // Blank input sends no request; it clears any old translation, makes the output play
        // button inactive and shows the empty-text alert.
        if (editable == null || editable.toString().trim().length() == 0){
            translateInfo.setOutputText(null);
            updateOutputText(true);
            AlertUtils.showErrorAlert(this, AlertUtils.TYPE_INPUT_EMPTY_TEXT_ERROR);
        }else {
            // The trimmed input is stored in translateInfo before translate, which reads the text
            // from there rather than from the field.
            translateInfo.setInputText(editable.toString().trim());
            languageBar.startCenterButtonAnim();
            // The bar stays locked until the success or error callback unlocks it, or until
            // onPause does.
            languageBar.manageUIAvailability(false);
            translate();
        }
    }

    private void translate(){

        // Languages are taken from the bar's current selection, not from the ids held in
        // translateInfo.
        LanguageInfoApp first = languageBar.getFirstLanguageInfo();
        LanguageInfoApp second = languageBar.getSecondLanguageInfo();

        String text = translateInfo.getInputText();
        // Results can arrive off the main thread, so each callback moves its UI work to
        // runOnUiThread.
        translateCoroutinesToInterfaceCallback.translate(first, second, text, TranslateResultHandleType.LINGUANEX_TO_ACS, new TranslateInterface() {
            @Override
            public void onTranslateLoading(boolean isLoading) {
                // Restarts the busy animation on every loading report, whatever the isLoading
                // value.
                runOnUiThread(() -> languageBar.startCenterButtonAnim());
            }

            @Override
            public void onTranslateSuccess(@Nullable String result) {
                // Results are ignored once the activity is below STARTED, so nothing touches views
                // of a stopped screen; the result is then not stored.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    runOnUiThread(() -> {
                        // The result is stored even when it is null or empty, so the output field
                        // is cleared before the translate error is shown.
                        translateInfo.setOutputText(result);
                        languageBar.stopCenterButtonAnim();
                        languageBar.manageUIAvailability(true);
                        if (result == null || result.isEmpty()){
                            AlertUtils.showErrorAlert(TranslateActivity.this, AlertUtils.TYPE_TRANSLATE_ERROR);
                            updateOutputText(true);
                        } else {
                            updateOutputText(false);
                            showOutputContainer();
                            // The save also moves the last-saved markers, so closing right after a
                            // translation does not prompt, and may send the one-time editing
                            // event.
                            insertOrUpdateDB();
                            EventsUtils.translateEvent(translateInfo.getOutputLanguageISO_639_1(allLanguagesList));
                        }
                    });
                }
            }

            @Override
            public void onTranslateError(@Nullable ResourceError error) {
                // Errors are also ignored below STARTED; the bar is unlocked only after the alert
                // is chosen.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    runOnUiThread(() -> {
                        // A null error, a null code or UNKNOWN_ERROR_CODE gives the something-went-wrong
                        // alert; NO_CONNEXION_ERROR_CODE gives no internet; any other code gives the
                        // translate error.
                        if (error != null && error.getCode() != null && error.getCode() != ResourceKt.UNKNOWN_ERROR_CODE){
                            if (error.getCode() == ResourceKt.NO_CONNEXION_ERROR_CODE) AlertUtils.showErrorAlert(TranslateActivity.this, AlertUtils.TYPE_NO_INTERNET_ERROR);
                            else AlertUtils.showErrorAlert(TranslateActivity.this, AlertUtils.TYPE_TRANSLATE_ERROR);
                        } else AlertUtils.showErrorAlert(TranslateActivity.this, AlertUtils.TYPE_SOMETHING_WENT_WRONG_ERROR);
                        languageBar.stopCenterButtonAnim();
                        languageBar.manageUIAvailability(true);
                    });
                }
            }
        });
    }

    @Override
    public void onLanguagesChanged() {
        // Refreshes the labels and the speech flags; the existing output text is kept as it is
        // after a language change.
        updateLanguagesCode();
        verifyVoiceOutput();
    }

    @Override
    public void onLanguagesListOpened() {
        // Speech stops and the input loses focus while the language list is open.
        VoiceOutput.stopTextToSpeech();
        voiceOutputEndSpeech();
        inputText.clearFocus();
        hintsList.dismissCurrent(false);
    }

    @Override
    public void onLanguagesListClosed() {
        // Reinstalls the chaining dismiss callback, then continues the tip sequence that was
        // interrupted when the list opened.
        hintsList.setHintShowedCallback(new TipShowCallback() {@Override public void onDismiss(String hintId) {super.onDismiss(hintId);hintsList.showNext(TranslateActivity.this);}});
        hintsList.showNext(this);
    }
    //endregion

    //region keyboardInterface для кнопки назад + для при открытии/закрытии
    @Override
    public void keyboardBackPressed() {
        // The keyboard's back key only drops focus from the input here; closeActivity is reached
        // through onBackPressed or the back button.
        inputText.clearFocus();
    }

    /**
     * при открытии клавиатуры сворачиваем вывод в 0 и прячем панели,
     * при закрытии возвращаем панели и разворачиваем вывод, если есть перевод
     */
    @Override
    public void keyboardChangeState(boolean isOpen) {
        // On open, the output pane is collapsed to weight 0 at once and the ad and language bar
        // are hidden, so the input gets the space.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) outputContainer.getLayoutParams();
        if (isOpen) {
            hintsList.dismissCurrent(false);
            VoiceOutput.stopTextToSpeech();
            voiceOutputEndSpeech();
            params.weight = 0;
            outputContainer.requestLayout();
            adContainer.setVisibility(View.GONE);
            languageBar.setVisibility(View.GONE);
        } else inputText.postDelayed(() -> {
            // The output pane is expanded, animated, only when a non-empty translation exists.
            if (translateInfo.getOutputText() != null && !translateInfo.getOutputText().isEmpty()) showOutputContainer();
            languageBar.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);
            hintsList.setHintShowedCallback(new TipShowCallback() {@Override public void onDismiss(String hintId) {super.onDismiss(hintId);hintsList.showNext(TranslateActivity.this);}});
            hintsList.showNext(this);
        }, 300);
    }
    //endregion

    //region onClick
    /**
     * делимся исходным текстом и, если он есть, переводом с кодами языков
     */
    void share(){
        // Speech and focus are cleared before the chooser opens.
        VoiceOutput.stopTextToSpeech();
        voiceOutputEndSpeech();
        inputText.clearFocus();

        Editable inputEditable = inputText.getText();
        // Blank input shows the empty-text alert and shares nothing.
        if (inputEditable == null || inputEditable.toString().trim().isEmpty()) AlertUtils.showErrorAlert(TranslateActivity.this, AlertUtils.TYPE_INPUT_EMPTY_TEXT_ERROR);
        else {
            String outputText = translateInfo.getOutputText();
            String text;

            // With a translation the shared text is the input ISO 639-2 code, a newline, the
            // untrimmed input, a blank line, then the output code, a newline and the translation;
            // without one, only the input is shared.
            if (outputText != null && !outputText.isEmpty()) text = translateInfo.getInputLanguageISO_639_2(allLanguagesList) + "\n" + inputEditable.toString() + "\n\n" +
                    translateInfo.getOutputLanguageISO_639_2(allLanguagesList) + "\n" + outputText;
            else text = inputEditable.toString();

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
            // The share event is sent after the call whatever startActivityIfPossible does with
            // the chooser.
            Utils.startActivityIfPossible(this, Intent.createChooser(sharingIntent, getString(R.string.shareItemVia)));
            //отправляем событие
            EventsUtils.shareEvent();
        }
    }

    /**
     * открываем MainActivity в новой задаче, очищая стек активити
     */
    public void openCamera(){
        // NEW_TASK with CLEAR_TASK ends the current task, including this screen, and unlike
        // closeActivity no unsaved-change prompt runs on this path.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ScansTextsAdapter.updatePicassoKey(); //обновляем ключ для Picasso
        startActivity(intent);
    }

    //распределяем нажатия кнопок
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backButton: closeActivity(); break;
            case R.id.shareButton: share(); break;
            case R.id.cameraButton: openCamera(); break;
            case R.id.icon_copy_input:
                // Copies the field's full text, untrimmed, while the copy buttons have no enabled
                // check.
                if (inputText.getText() != null) {
                    copyToClipboard(inputText.getText().toString());
                }
                break;
            case R.id.icon_copy_output:
                if (outputText.getText() != null) {
                    copyToClipboard(outputText.getText().toString());
                }
                break;

            case R.id.icon_vocalize_input:
                //если кнопка неактивна, показываем причину
                if (inputPlayButton.getAlpha() != 1){
                    if (lastNetworkConnectedStatus) AlertUtils.showErrorAlert(TranslateActivity.this, AlertUtils.TYPE_LANGUAGE_DO_NOT_SUPPORT_TTS_ERROR);
                    else AlertUtils.showErrorAlert(TranslateActivity.this, AlertUtils.TYPE_NO_INTERNET_ERROR);
                }
                else {
                    //если чтение идёт с этой кнопки, то останавливаем всё и меняем картинку, иначе меняем и запускаем
                    if (inputPlayButton.isSelected()) {
                        // A selected button means its text is speaking, so a second tap stops
                        // speech and resets both buttons.
                        VoiceOutput.stopTextToSpeech();
                        voiceOutputEndSpeech();
                    } else {
                        // Any current speech is stopped first so only one utterance plays; the
                        // locale is then set from the input language before say starts with the
                        // input id.
                        inputText.clearFocus();
                        VoiceOutput.stopTextToSpeech();
                        voiceOutputEndSpeech();
                        VoiceOutput output = VoiceOutput.getInstance(this);
                        //устанавливаем язык озвучки
                        output.setLocale(Locale.forLanguageTag(translateInfo.getInputLanguageISO_639_1(allLanguagesList)));
                        // requireNonNull throws if the field's text is null, so a null text ends
                        // in an exception rather than an empty utterance.
                        output.say(Objects.requireNonNull(inputText.getText()).toString(), INPUT_ID_FOR_VOICE_OUTPUT);
                    }
                } break;
            case R.id.icon_vocalize_output:
                if (outputPlayButton.getAlpha() != 1){
                    if (lastNetworkConnectedStatus) AlertUtils.showErrorAlert(TranslateActivity.this, AlertUtils.TYPE_LANGUAGE_DO_NOT_SUPPORT_TTS_ERROR);
                    else AlertUtils.showErrorAlert(TranslateActivity.this, AlertUtils.TYPE_NO_INTERNET_ERROR);
                }
                else {
                    if (outputPlayButton.isSelected()) {
                        VoiceOutput.stopTextToSpeech();
                        voiceOutputEndSpeech();
                    } else {
                        // Same sequence as the input button, using the output language locale and
                        // the output id so voiceOutputStartSpeech selects this button.
                        VoiceOutput.stopTextToSpeech();
                        voiceOutputEndSpeech();
                        VoiceOutput output = VoiceOutput.getInstance(this);
                        output.setLocale(Locale.forLanguageTag(translateInfo.getOutputLanguageISO_639_1(allLanguagesList)));
                        output.say(Objects.requireNonNull(outputText.getText()).toString(), OUTPUT_ID_FOR_VOICE_OUTPUT);
                    }
                } break;
        }
    }
    //endregion

    //voice output
    @Override
    public void voiceOutputIsReady() {
        // Runs once text-to-speech finishes starting; registering triggers the sticky broadcast
        // and so the first verifyVoiceOutput.
        registerReceiver(internetBroadCastReceiver, filter);
    }

    @Override
    public void voiceOutputStartSpeech(String utteranceId) {
        // Speech callbacks may come from a background thread, so the button state changes on the
        // UI thread.
        runOnUiThread(() -> {
            if (utteranceId.equals(INPUT_ID_FOR_VOICE_OUTPUT)) inputPlayButton.setSelected(true);
            else outputPlayButton.setSelected(true);
        });
    }

    /**
     * Also called directly by this activity to reset both buttons; it relies on the runnable built
     * in createBroadcastAndRunnable, so it must not run before onCreate reaches that call.
     */
    @Override
    public void voiceOutputEndSpeech() {
        //снимаем выделение с плей-кнопок
        runOnUiThread(voiceOutputEndSpeechRunnable);
    }

    @Override
    public void adWasInitializedOrRemoved(boolean wasInitialized) {
        // A false value (ads removed) does nothing here, so an existing banner is not taken out.
        if (wasInitialized){
            AdsUtils adsUtils = AdsUtils.getInstance();
            adsUtils.switchToBannerMode(this);
            //add Ad banner
            if (adContainer.getChildCount() == 0) adContainer.addView(adsUtils.getBannerView(() -> this));
            adsUtils.onResume(getApplicationContext());
        }
    }

    @Override
    public void needToDismiss() {
        // Called from the tips library when the current tip must close; passes true, unlike the
        // other dismissCurrent calls in this activity.
        hintsList.dismissCurrent(true);
    }
}
