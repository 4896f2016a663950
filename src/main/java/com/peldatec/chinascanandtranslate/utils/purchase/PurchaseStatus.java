/*
 * Tracks whether the user has premium access, storing the flag under "in_appPurchase" and telling
 * a PurchaseInterface when it changes or when the user asked. With a stored login token it first
 * checks the token with the server, and on a valid token runs PremiumQuery with the customer id;
 * with no token it records non-premium at once. A receiver for connectivity and configuration
 * broadcasts retries whichever check is pending and refetches products until ProductQuery has
 * updated, and is unregistered once none of these jobs remain. A premium result that arrives
 * before an interface is set is kept in fields and replayed by setPurchaseInterface.
 */
package com.peldatec.chinascanandtranslate.utils.purchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peldatec.chinascanandtranslate.ApplicationClass;
import com.peldatec.chinascanandtranslate.interfaces.ProductsInterface;
import com.peldatec.chinascanandtranslate.interfaces.PurchaseInterface;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;
import com.peldatec.chinascanandtranslate.utils.Utils;
import com.peldatec.chinascanandtranslate.utils.ads.AdsUtils;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PurchaseStatus implements Callback, PremiumQuery.Listener, ProductQuery.Listener {
    private Context context;
    private Handler handler;
    /**
     * True while the stored token has not been confirmed by checkAuth; needCheckPremium is set
     * after confirmation and cleared when the premium query succeeds.
     */
    private boolean needCheckLogon;
    private boolean needCheckPremium;
    /**
     * Set when a result had to be reported but no purchaseInterface was set; userMadeARequest,
     * statusWasChanged and premiumErrorCode hold the last result for replay.
     */
    private boolean needSendEvent = false;
    private boolean statusWasChanged = false;
    private boolean userMadeARequest;
    int premiumErrorCode;
    private BroadcastReceiver mBroadcastReceiver;
    private JSONObject tokenJson;
    private ProductsInterface productsInterface;
    private PurchaseInterface purchaseInterface;
    private PremiumQuery premiumQuery;
    private ProductQuery productQuery;
    /**
     * Non-null only while a checkAuth request is in flight; both callbacks clear it.
     */
    private Call logonStatusCheckCall;

    public PurchaseStatus(Context context) {
        this.context = context;
        // Created on the constructing thread's looper, so posted work runs there rather than on
        // OkHttp's callback thread.
        handler = new Handler();
        premiumQuery = new PremiumQuery(this);
        productQuery = new ProductQuery(context, this);
        String tokenStr = SharedPreferencesUtils.getInstance(context).getString("login_token", null);
        if (tokenStr == null || tokenStr.isEmpty()) {
            // No token means not premium; it is reported as not user-requested, so the interface
            // hears of it only if the stored flag flips.
            saveValueAndNotify(false, false, ProductQuery.NO_ERROR);
        } else {
            tokenJson = JSONObject.parseObject(tokenStr);
            // The logon check itself is started later from the broadcast receiver.
            needCheckLogon = true;
        }
        createBroadCast();
    }

    public static boolean tokenIsEmpty(Context context) {
        String tokenStr = SharedPreferencesUtils.getInstance(context).getString("login_token", null);
        return tokenStr == null || tokenStr.isEmpty();
    }

    private void createBroadCast() {
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The logon check takes precedence because the premium query needs the customerId
                // from a confirmed token.
                if (Utils.isNetworkActive(context)) {
                    if (needCheckLogon) {
                        checkLogon();
                    } else if (needCheckPremium) {
                        checkPremium(false);
                    }
                    if (!productQuery.isUpdated()) {
                        getProducts();
                    }
                }
            }
        };
        context.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    public void getProducts() {
        productQuery.run();
    }

    /**
     * Forces the receiver off and cancels in-flight calls; needCheckPremium is left untouched.
     */
    public void cancelAllCallsAndUnregisterReceiver() {
        unregisterReceiver(true);
        needCheckLogon = false;
        needSendEvent = false;
        premiumQuery.cancelCalls();
        if (logonStatusCheckCall != null) {
            logonStatusCheckCall.cancel();
        }
    }

    private void checkLogon() {
        // Skips when a logon or premium call is already running, so repeated broadcasts don't
        // stack requests.
        if (callsAreNull()) {
            String token = tokenJson.getString("token");
            // requireNonNull throws if the built URL cannot be parsed.
            HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(Api.buildUrl("/checkAuth.json"))).newBuilder();
            urlBuilder.addQueryParameter("token", token);
            Request request = new Request.Builder().url(urlBuilder.build()).headers(PayToolInfo.headers).build();
            logonStatusCheckCall = Api.getClient().newCall(request);
            logonStatusCheckCall.enqueue(this);
        }
    }

    public void checkPremium(boolean userMadeARequest) {
        // A user request rereads the token from storage, so a login made since construction is
        // used; background checks reuse tokenJson.
        if (userMadeARequest) {
            String tokenStr = SharedPreferencesUtils.getInstance(context).getString("login_token", null);
            if (tokenStr == null || tokenStr.isEmpty()) {
                saveValueAndNotify(false, true, ProductQuery.NO_ERROR);
                return;
            }
            tokenJson = JSONObject.parseObject(tokenStr);
        }
        premiumQuery.run(tokenJson.getString("customerId"), userMadeARequest);
    }

    private boolean callsAreNull() {
        return premiumQuery.callsAreNull() && logonStatusCheckCall == null;
    }

    @Override
    public void saveValueAndNotify(boolean premium, boolean userMadeARequest, int errorCode) {
        if (errorCode == ProductQuery.NO_ERROR) {
            SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(context);
            statusWasChanged = sharedPreferencesUtils.getBoolean("in_appPurchase", false) != premium;
            if (statusWasChanged) {
                sharedPreferencesUtils.putBoolean("in_appPurchase", premium).apply();
                if (premium) {
                    handler.post(() -> {
                        if (AdsUtils.isEnable()) {
                            AdsUtils.getInstance().onDestroy(context);
                        }
                    });
                }
            }
        } else {
            statusWasChanged = false;
        }
        this.userMadeARequest = userMadeARequest;
        premiumErrorCode = errorCode;
        needSendEvent = false;
        if (userMadeARequest || statusWasChanged) {
            if (purchaseInterface != null) {
                purchaseInterface.onPurchaseResult(premium, statusWasChanged, userMadeARequest, errorCode);
            } else {
                needSendEvent = true;
            }
        }
    }

    @Override
    public void premiumQueryCompleted(boolean successful) {
        if (successful) {
            needCheckPremium = false;
            unregisterReceiver(false);
        }
    }

    public static boolean isPremiumVersion(Context context) {
        return SharedPreferencesUtils.getInstance(context).getBoolean("in_appPurchase", false);
    }

    private void unregisterReceiver(boolean forceUnregister) {
        // Catches the exception Android throws when the receiver is already unregistered, since
        // several paths can reach this.
        try {
            // Without force, unregisters only when logon is confirmed, products are updated and no
            // premium check is pending.
            if (forceUnregister || (!needCheckLogon && productQuery.isUpdated() && !needCheckPremium)) {
                context.unregisterReceiver(mBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPurchaseInterface(PurchaseInterface purchaseInterface) {
        this.purchaseInterface = purchaseInterface;
        if (needSendEvent && purchaseInterface != null) {
            needSendEvent = false;
            // Replays with the currently stored flag rather than the value passed to
            // saveValueAndNotify.
            purchaseInterface.onPurchaseResult(SharedPreferencesUtils.getInstance(context).getBoolean("in_appPurchase", false), statusWasChanged, userMadeARequest, premiumErrorCode);
        }
    }

    public void setProductsInterface(ProductsInterface productsInterface) {
        this.productsInterface = productsInterface;
        if (productsInterface != null) {
            // Before a successful fetch, cached or default values are handed over with
            // INTERNAL_ERROR.
            productsInterface.productsResponse(productQuery.getProducts(), productQuery.isUpdated() ? ProductQuery.NO_ERROR : ProductQuery.INTERNAL_ERROR);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // needCheckLogon stays true, so the next broadcast retries the logon check.
        logonStatusCheckCall = null;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        logonStatusCheckCall = null;
        ResponseBody responseBody = response.body();
        if (responseBody != null && response.isSuccessful()) {
            JSONObject result = JSON.parseObject(responseBody.string());
            // Any other code leaves needCheckLogon set and the check is retried later.
            if ("0".equals(result.getString("code"))) {
                needCheckLogon = false;
                // A false result means the token was rejected: it is deleted and the user is
                // recorded as non-premium.
                if (!result.getBoolean("data")) {
                    unregisterReceiver(false);
                    SharedPreferencesUtils.getInstance(context).remove("login_token").apply();
                    tokenJson = null;
                    saveValueAndNotify(false, false, ProductQuery.NO_ERROR);
                } else {
                    needCheckPremium = true;
                    checkPremium(false);
                }
            }
        }
    }

    public static PurchaseStatus getPurchaseStatus(Context context) {
        // Returns the single instance held by ApplicationClass.
        return ((ApplicationClass) context.getApplicationContext()).getPurchaseStatus();
    }

    @Override
    public void productsRequestEnded(int errorCode) {
        // The receiver is released only after a successful product fetch, and unregisterReceiver
        // also requires the logon and premium checks to be done.
        if (productQuery.isUpdated()) {
            unregisterReceiver(false);
        }
        if (productsInterface != null) {
            productsInterface.productsResponse(productQuery.getProducts(), errorCode);
        }
    }
}
