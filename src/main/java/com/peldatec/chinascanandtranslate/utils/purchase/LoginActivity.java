/*
 * Runs a two-step phone login: the user types an 11-digit number, a GET to /sms.json asks the
 * server to text a code, and then the code is POSTed to /auth.json. The activity is the OkHttp
 * callback for both requests and tells them apart by comparing the call with the stored
 * sendSMSCall. A successful login stores the returned token and starts a premium check through
 * PurchaseStatus, and onPurchaseResult sets the activity result and finishes. The fields
 * sendSMSCall, loginCall and queryOrder act as busy flags, read through callsAreNull, and
 * phoneNumber decides which of the two containers is attached to root. A global layout listener
 * shifts the attached container so it stays above the soft keyboard.
 */
package com.peldatec.chinascanandtranslate.utils.purchase;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.customview.CodeSMSVerificationView;
import com.peldatec.chinascanandtranslate.customview.CustomEditText;
import com.peldatec.chinascanandtranslate.customview.IconView;
import com.peldatec.chinascanandtranslate.interfaces.CodeSMSVerificationInterface;
import com.peldatec.chinascanandtranslate.interfaces.PurchaseInterface;
import com.peldatec.chinascanandtranslate.utils.AlertUtils;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;
import com.peldatec.chinascanandtranslate.utils.Utils;

import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoginActivity extends AppCompatActivity implements Callback, ViewTreeObserver.OnGlobalLayoutListener,
        View.OnClickListener, CodeSMSVerificationInterface, TextWatcher, TextView.OnEditorActionListener,
        PurchaseInterface {

    /**
     * Key used both for the intent extra and for saved state; in restore mode onPurchaseResult
     * reports errors and "nothing to restore" instead of just finishing.
     */
    public static final String IS_RESTORE_MODE = "restore_mode";

    /**
     * Result code returned to the caller when the account turns out to be premium.
     */
    public static final int RESULT_USER_IS_PREMIUM = 3241;

    /**
     * Gap in dp kept between the content and the keyboard; onCreate converts it to pixels.
     */
    private static final int MIN_DP_BETWEEN_CONTENT_AND_KEYBOARD = 12;

    /**
     * Multiplier applied to the spare vertical space (decor height minus container height) to get
     * the container's resting offset.
     */
    private static final float VERTICAL_BIAS = 0.3774574f;

    //region Views
    private LinearLayout loginMenu;
    private ConstraintLayout sendSMSContainer;
    private ConstraintLayout loginContainer;
    /**
     * Whichever of sendSMSContainer or loginContainer is attached to root at the moment; the
     * keyboard logic moves only this one.
     */
    private ConstraintLayout currentContainer;
    private CustomEditText etPhoneNumber;
    private TextView sendSMS;
    private TextView loginDescription;
    private TextView resendSMS;
    private TextView done;
    private CodeSMSVerificationView codeSMSVerificationView;
    private IconView backButton;
    private IconView closeButton;
    private ConstraintLayout root;
    private CountDownTimer countDownTimer;
    //endregion

    //region Params
    private String phoneNumber = null;
    /**
     * Time in epoch milliseconds of the last successful SMS send; resend unlocks 60 s later, and 0
     * unlocks it at once.
     */
    private long lastSendSMSTime;
    float minDistanceBetweenContentAndKeyboard;
    /**
     * -1 means "not computed yet"; the first onGlobalLayout replaces it.
     */
    float defaultContentTranslationTop;
    //endregion

    private Call sendSMSCall;
    private Call loginCall;
    /**
     * True from a successful login until onPurchaseResult arrives; while set, no new request can
     * start and close simply finishes.
     */
    private boolean queryOrder;

    private boolean isRestoreMode;

    //region Activity Callbacks
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        backButton = findViewById(R.id.backButton);
        closeButton = findViewById(R.id.closeButton);
        root = findViewById(R.id.root);
        sendSMSContainer = findViewById(R.id.send_SMS_container);
        loginContainer = findViewById(R.id.login_container);
        loginDescription = findViewById(R.id.login_description);
        sendSMS = findViewById(R.id.sendSMS);
        resendSMS = findViewById(R.id.resendSMS);
        done = findViewById(R.id.done);
        etPhoneNumber = findViewById(R.id.etPhoneNumber);
        codeSMSVerificationView = findViewById(R.id.codeSMSVerificationView);
        loginMenu = findViewById(R.id.loginMenu);

        // A restored instance that was waiting for the premium check finishes straight away. Any
        // other restore keeps the number and mode and cancels PurchaseStatus's pending work,
        // because in-flight calls are not saved in the bundle.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("queryOrder")) {
                finish();
                return;
            } else {
                phoneNumber = savedInstanceState.getString("phoneNumber");
                isRestoreMode = savedInstanceState.getBoolean(IS_RESTORE_MODE);
                PurchaseStatus.getPurchaseStatus(this).cancelAllCallsAndUnregisterReceiver();
            }
        } else {
            isRestoreMode = getIntent().getBooleanExtra(IS_RESTORE_MODE, false);
        }
        // Both containers start in the layout; without a number this is the phone step, so the
        // code container and back button are removed, otherwise the phone container and close
        // button go.
        if (phoneNumber == null) {
            root.removeView(loginContainer);
            root.removeView(backButton);
            currentContainer = sendSMSContainer;
        } else {
            root.removeView(sendSMSContainer);
            root.removeView(closeButton);
            currentContainer = loginContainer;
            setLoginDescription();
        }

        // Converts the dp gap to pixels, e.g. density 3 gives 36 px.
        minDistanceBetweenContentAndKeyboard = getResources().getDisplayMetrics().density * MIN_DP_BETWEEN_CONTENT_AND_KEYBOARD;
        defaultContentTranslationTop = -1;

        Window mRootWindow = getWindow();
        View mRootView = mRootWindow.getDecorView().findViewById(android.R.id.content);
        ViewTreeObserver viewTreeObserver = mRootView.getViewTreeObserver();
        // Listening on the content view's tree lets onGlobalLayout react whenever the keyboard
        // changes the visible frame.
        viewTreeObserver.addOnGlobalLayoutListener(this);

        sendSMS.setOnClickListener(this);
        resendSMS.setOnClickListener(this);
        done.setOnClickListener(this);
        etPhoneNumber.addTextChangedListener(this);
        etPhoneNumber.setOnEditorActionListener(this);
        codeSMSVerificationView.setCodeSMSVerificationInterface(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the countdown that onPause cancelled; with lastSendSMSTime at 0 it just marks
        // resend as available.
        startResendTimer();
        // Registers for premium-check results only while visible; onPause clears it again.
        PurchaseStatus.getPurchaseStatus(this).setPurchaseInterface(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PurchaseStatus.getPurchaseStatus(this).setPurchaseInterface(null);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        AlertUtils.dismissAlerts();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("phoneNumber", phoneNumber);
        outState.putBoolean(IS_RESTORE_MODE, isRestoreMode);
        outState.putBoolean("queryOrder", queryOrder);
    }
    //endregion

    private void startResendTimer() {
        // Milliseconds left in the 60 s lockout, e.g. a send 20 s ago gives 40000.
        long timeToActivateResend = (lastSendSMSTime + 60000) - System.currentTimeMillis();
        if (timeToActivateResend > 0) {
            resendSMS.setSelected(false);
            final String second = getString(R.string.second);
            // Runs one extra second, and onTick rounds then subtracts 1. For 40000 the timer lasts
            // 41000 and the first tick shows round(41.0) - 1 = 40, the last about 0.
            countDownTimer = new CountDownTimer(timeToActivateResend + 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long timeLeft = Math.round(millisUntilFinished / 1000.0f) - 1;
                    resendSMS.setText(String.format(Locale.getDefault(), "%02d %s", timeLeft, second));
                }

                @Override
                public void onFinish() {
                    timerFinished();
                    countDownTimer = null;
                }
            }.start();
        } else {
            // The lockout has already passed, so resend is enabled without a timer.
            timerFinished();
        }
    }

    /**
     * onClick treats the selected state as "enabled", so this is what lets a resend through.
     */
    private void timerFinished() {
        resendSMS.setText(getText(R.string.resend));
        resendSMS.setSelected(true);
    }

    //region Requests
    private void sendSMS(String phoneNumber) {
        // The number travels as the request tag, so phoneNumber is only set once the server
        // accepts it.
        HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(Api.buildUrl("/sms.json"))).newBuilder();
        urlBuilder.addQueryParameter("mobileNo", phoneNumber);
        Request request = new Request.Builder().url(urlBuilder.build()).headers(PayToolInfo.headers).tag(phoneNumber).build();
        sendSMSCall = Api.getClient().newCall(request);
        sendSMSCall.enqueue(this);
        // The hidden controls are shown again by responseReceived.
        sendSMS.setVisibility(View.INVISIBLE);
        loginMenu.setVisibility(View.INVISIBLE);
    }

    /**
     * Relies on phoneNumber, which the successful SMS response sets.
     */
    private void login(String authCode) {
        FormBody requestBody = new FormBody.Builder()
                .add("mobileNo", phoneNumber)
                .add("authCode", authCode)
                .build();
        Request request = new Request.Builder()
                .url(Api.buildUrl("/auth.json"))
                .headers(PayToolInfo.headers)
                .post(requestBody)
                .build();
        loginCall = Api.getClient().newCall(request);
        loginCall.enqueue(this);
        loginMenu.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears every busy flag, queryOrder included, and shows the controls again; it must run on
     * the UI thread.
     */
    private void responseReceived() {
        sendSMSCall = null;
        loginCall = null;
        queryOrder = false;
        sendSMS.setVisibility(View.VISIBLE);
        loginMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Splits the number 3-4-4 for the message, e.g. "13812345678" gives "138", "1234", "5678"; it
     * needs at least 11 characters, and the send button is only enabled at exactly 11.
     */
    private void setLoginDescription() {
        String mobileNo1 = phoneNumber.substring(0, 3);
        String mobileNo2 = phoneNumber.substring(3, 7);
        String mobileNo3 = phoneNumber.substring(7, 11);
        loginDescription.setText(String.format(Locale.getDefault(), getString(R.string.a_text_message_with_code_was_sent),
                mobileNo1, mobileNo2, mobileNo3));
    }
    //endregion

    //region Overriden Callbacks
    @Override
    public synchronized void onFailure(Call call, IOException e) {
        // OkHttp calls this off the main thread. A call cancelled by close shows no alert but
        // still resets the busy state.
        runOnUiThread(() -> {
            if (!call.isCanceled()) {
                AlertUtils.showErrorAlert(this, AlertUtils.TYPE_SERVER_REQUEST_FAILED_ERROR);
            }
            responseReceived();
        });
    }

    @Override
    public synchronized void onResponse(Call call, Response response) throws IOException {
        ResponseBody responseBody = response.body();
        // An empty body or an error page is no answer either.
        String body = responseBody == null ? "" : responseBody.string();
        // Anything that is not a JSON object leaves result null and is reported as a generic
        // error.
        JSONObject result = JSON.isValidObject(body) ? JSON.parseObject(body) : null;
        if (result == null) {
            runOnUiThread(() -> {
                AlertUtils.showErrorAlert(this, AlertUtils.TYPE_SOMETHING_WENT_WRONG_ERROR);
                responseReceived();
            });
        } else {
            String code = result.getString("code");
            // "0" is the success code; any other code shows the server's msg text.
            if ("0".equals(code)) {
                // Any call that is not the SMS call is taken to be the login call.
                if (call.equals(sendSMSCall)) {
                    phoneNumber = (String) call.request().tag();
                    runOnUiThread(() -> {
                        // On a resend the phone container is already gone, so this and the addView
                        // below run only on the first successful send.
                        if (sendSMSContainer.getParent() != null) {
                            root.removeView(sendSMSContainer);
                            root.removeView(closeButton);
                        }
                        currentContainer = loginContainer;
                        setLoginDescription();
                        // Starts the 60 s resend lockout from the moment the server accepted the
                        // send.
                        lastSendSMSTime = System.currentTimeMillis();
                        startResendTimer();
                        if (currentContainer.getParent() == null) {
                            root.addView(currentContainer);
                            root.addView(backButton);
                        }
                        runOnUiThread(this::responseReceived);
                    });
                } else {
                    // The data object is stored as the login token, then the premium check starts
                    // with userMadeARequest true. The controls stay hidden because
                    // responseReceived is not called until onPurchaseResult.
                    JSONObject data = result.getJSONObject("data");
                    SharedPreferencesUtils.getInstance(this).putString("login_token", data.toJSONString()).apply();
                    PurchaseStatus.getPurchaseStatus(this).checkPremium(true);
                    queryOrder = true;
                    loginCall = null;
                }
            } else {
                runOnUiThread(() -> {
                    AlertUtils.showErrorAlert(this, result.getString("msg"));
                    responseReceived();
                });
            }
        }
    }
    //endregion

    //region OnClicks
    @Override
    public void onBackPressed() {
        close(null);
    }

    /**
     * While the premium check runs, this leaves the screen. Otherwise on the code step it cancels
     * the pending request and the resend countdown, forgets the number and zeroes lastSendSMSTime,
     * so a new SMS can go out at once.
     */
    public void close(View view) {
        // On the phone step close just leaves; on the code step it returns to the phone step as
        // the method comment describes.
        if (phoneNumber == null) {
            finish();
        } else {
            if (queryOrder) {
                finish();
                return;
            }
            // callsAreNull stops a second request from starting, so at most one of the two calls
            // can be pending here. The cancelled call's onFailure resets the controls.
            if (sendSMSCall != null) {
                sendSMSCall.cancel();
            } else if (loginCall != null) {
                loginCall.cancel();
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            phoneNumber = null;
            root.removeView(loginContainer);
            root.removeView(backButton);
            lastSendSMSTime = 0;
            root.addView(currentContainer = sendSMSContainer);
            root.addView(closeButton);
            // Clears the digits typed so far so a later code starts empty.
            codeSMSVerificationView.resetCode();
        }
    }
    //endregion

    //region KeyboardResize
    @Override
    public void onGlobalLayout() {
        // visibleFrame.bottom is the bottom of the visible window area and moves up when the
        // keyboard opens.
        Rect visibleFrame = new Rect();
        View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(visibleFrame);
        // First layout only: e.g. decor height 2000 and container height 600 give 1400 × 0.377 ≈
        // 528 px. Both containers get this offset so switching steps keeps the same position.
        if (defaultContentTranslationTop == -1) {
            defaultContentTranslationTop = (view.getMeasuredHeight() - currentContainer.getMeasuredHeight()) * VERTICAL_BIAS;
            sendSMSContainer.setTranslationY(defaultContentTranslationTop);
            loginContainer.setTranslationY(defaultContentTranslationTop);
        }
        float necessaryTranslationY;
        // freeSpaceToTheKeyboard is the distance from the container's bottom to the line one gap
        // above the visible bottom. Example: bottom 1200 and gap 36 give 1164, and 1164 - 600 -
        // 528 = 36, so there is no overlap.
        float freeRootSpace = visibleFrame.bottom - minDistanceBetweenContentAndKeyboard;
        float freeSpaceToTheKeyboard = freeRootSpace - currentContainer.getMeasuredHeight() - currentContainer.getTranslationY();
        //not enough space
        if (freeSpaceToTheKeyboard < 0f) {
            // Moves up by the overlap, e.g. a keyboard that brings the bottom to 1000 gives 964 -
            // 1128 = -164 and a new offset of 528 - 164 = 364.
            necessaryTranslationY = currentContainer.getTranslationY() + freeSpaceToTheKeyboard;
            // When the offset falls below the gap it is pushed down by min(gap, gap - offset);
            // e.g. -50 with a gap of 36 becomes -14.
            if (necessaryTranslationY < minDistanceBetweenContentAndKeyboard) {
                necessaryTranslationY += Math.min(minDistanceBetweenContentAndKeyboard, minDistanceBetweenContentAndKeyboard
                        - necessaryTranslationY);
            }
        } else if (currentContainer.getTranslationY() != defaultContentTranslationTop) {
            // With room to spare after being raised, the container moves back down by the free
            // space but never below its default offset.
            necessaryTranslationY = Math.min(currentContainer.getTranslationY() + freeSpaceToTheKeyboard, defaultContentTranslationTop);
        } else {
            necessaryTranslationY = currentContainer.getTranslationY();
        }
        if (necessaryTranslationY != currentContainer.getTranslationY()) {
            currentContainer.setTranslationY(necessaryTranslationY);
        }
    }
    //endregion

    private boolean callsAreNull() {
        // True only when no SMS, login or premium request is pending; every new request checks it.
        return sendSMSCall == null && loginCall == null && !queryOrder;
    }
    
    //region CallBacks
    //Click on the "Send SMS", "Resend" or "Done" button
    @Override
    public void onClick(View v) {
        // The selected state serves as "enabled": sendSMS at 11 digits, resendSMS after the
        // lockout, done once the code is complete.
        if (v.isSelected() && callsAreNull()) {
            switch (v.getId()) {
                case R.id.sendSMS:
                    etPhoneNumber.clearFocus();
                    onClickSendSMS();
                    break;

                case R.id.resendSMS:
                    codeSMSVerificationView.clearFocus();
                    onClickSendSMS();
                    break;

                case R.id.done:
                    codeSMSVerificationView.clearFocus();
                    login(codeSMSVerificationView.getSMSCode());
                    break;
            }
        }
    }

    private void onClickSendSMS() {
        if (Utils.isNetworkActive(this)) {
            sendSMS(Objects.requireNonNull(etPhoneNumber.getText()).toString());
        } else {
            AlertUtils.showErrorAlert(this, AlertUtils.TYPE_NO_INTERNET_ERROR);
        }
    }

    @Override
    public void SMSCodeChangeState(boolean isFilled) {
        // The code view reports whether every digit is filled.
        done.setSelected(isFilled);
    }

    @Override
    public void SMSCodeResult(String code) {
        // A completed code logs in automatically unless a request is already busy.
        if (callsAreNull()) {
            login(code);
        }
    }

    //Phone number TextWatcher
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only exactly 11 characters enable sending.
        sendSMS.setSelected(s.length() == 11);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's Done key behaves like the send button and consumes the action.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            etPhoneNumber.clearFocus();
            if (sendSMS.isSelected() && callsAreNull()) {
                onClickSendSMS();
            }
            return true;
        }
        return false;
    }
    //endregion

    @Override
    public void onPurchaseResult(boolean premiumUser, boolean statusWasChanged, boolean userMadeARequest, int errorCode) {
        // May arrive off the main thread, so the work is posted; responseReceived first clears
        // queryOrder.
        runOnUiThread(() -> {
            responseReceived();
            // A check the user did not start only matters here if it finds the account premium.
            if (!userMadeARequest) {
                if (premiumUser) {
                    AlertUtils.showAlertWithRunnable(this, getString(R.string.you_are_premium_user), () -> {
                        setResult(RESULT_USER_IS_PREMIUM);
                        finish();
                    });
                }
            } else {
                // After a normal login a newly premium account gets an alert and
                // RESULT_USER_IS_PREMIUM; every other outcome finishes with RESULT_OK.
                if (!isRestoreMode) {
                    if (statusWasChanged) {
                        if (premiumUser) {
                            AlertUtils.showAlertWithRunnable(this, getString(R.string.you_are_premium_user), () -> {
                                setResult(RESULT_USER_IS_PREMIUM);
                                finish();
                            });
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else { // isRestoreMode == true && userMadeARequest == true
                    // In restore mode the outcome is always shown. On error, "try again" reruns
                    // the check and re-enters the busy state, hiding the menu and setting
                    // queryOrder.
                    if (errorCode == PremiumQuery.NO_ERROR) {
                        if (premiumUser) {
                            AlertUtils.showAlertWithRunnable(this, getString(R.string.restore_purchase_successful), () -> {
                                setResult(RESULT_USER_IS_PREMIUM);
                                finish();
                            });
                        } else {
                            AlertUtils.showAlertWithRunnable(this, getString(R.string.nothingToRestore), this::finish);
                        }
                    } else {
                        // INTERNAL_ERROR maps to "something went wrong"; any other error code maps
                        // to the server-request failure text.
                        String message = getString(errorCode == PremiumQuery.INTERNAL_ERROR ? R.string.alert_something_went_wrong_text : R.string.alert_server_request_failed_error_text);
                        AlertUtils.showAlertWithTwoButtons(this, message, getString(R.string.try_again), () -> {
                            PurchaseStatus.getPurchaseStatus(this).checkPremium(true);
                            loginMenu.setVisibility(View.INVISIBLE);
                            queryOrder = true;
                        }, getString(R.string.cancel), this::finish);
                    }
                }
            }
        });
    }
}
