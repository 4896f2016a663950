/*
 * Decides whether a customer is premium by sending two GET requests in parallel, one for the
 * one-time purchase detail and one for the subscription list. The object is its own OkHttp
 * callback, and each answer clears its call field. trySendResponse reports exactly once per run to
 * the Listener: as soon as either source shows premium (cancelling the other call), or otherwise
 * when both calls are done, with the last recorded error code. run does nothing while an earlier
 * query still has calls pending.
 */
package com.peldatec.chinascanandtranslate.utils.purchase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PremiumQuery implements Callback {

    /**
     * Error codes handed to the Listener; a later failure overwrites an earlier one.
     */
    public static final int NO_ERROR = 0;
    public static final int NETWORK_ERROR = 1;
    public static final int INTERNAL_ERROR = 2;

    /**
     * saveValueAndNotify receives the result first; premiumQueryCompleted follows with true when
     * the result is premium or no error occurred.
     */
    interface Listener {

        void saveValueAndNotify(boolean isPremium, boolean userMadeARequest, int errorCode);

        void premiumQueryCompleted(boolean notify);
    }

    private Listener listener;

    PremiumQuery(Listener listener) {
        this.listener = listener;
    }

    private String customerIdentity;
    private boolean isPremium;
    private int errorCode;

    private boolean userMadeARequest;
    /**
     * Makes sure one run reports only once, even if the second call finishes after a premium
     * result.
     */
    private boolean responseSent;

    private Call subscriptionsCall;
    private Call nonConsumablesCall;

    /**
     * Resets the result state before both requests go out, so results from the previous run cannot
     * leak into this one.
     */
    void run(String customerIdentity, boolean userMadeARequest) {
        if (callsAreNull()) {
            this.customerIdentity = customerIdentity;
            this.userMadeARequest = userMadeARequest;
            errorCode = NO_ERROR;
            isPremium = false;
            responseSent = false;
            queryNonConsumables();
            querySubscriptions();
        }
    }

    private void queryNonConsumables() {
        final String url = Api.buildUrl("/detail.json");
        HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(url)).newBuilder();
        // bizNo is the customer identity with the premium product id appended directly.
        urlBuilder.addQueryParameter("bizNo", customerIdentity + ProductQuery.PREMIUM_PRODUCT_ID);
        urlBuilder.addQueryParameter("customerIdentity", customerIdentity);
        Request request = new Request.Builder().url(urlBuilder.build()).headers(PayToolInfo.headers).build();
        nonConsumablesCall = Api.getClient().newCall(request);
        nonConsumablesCall.enqueue(this);
    }

    private void querySubscriptions() {
        final String url = Api.buildUrl(Api.subscriptions(customerIdentity));
        HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(url)).newBuilder();
        urlBuilder.addQueryParameter("customerIdentity", customerIdentity);
        Request request = new Request.Builder().url(urlBuilder.build()).headers(PayToolInfo.headers).build();
        subscriptionsCall = Api.getClient().newCall(request);
        subscriptionsCall.enqueue(this);
    }

    boolean callsAreNull() {
        return subscriptionsCall == null && nonConsumablesCall == null;
    }

    /**
     * Also nulls the fields; the cancelled calls' onFailure is ignored by its isCanceled check.
     */
    void cancelCalls() {
        if (subscriptionsCall != null) {
            subscriptionsCall.cancel();
            subscriptionsCall = null;
        }
        if (nonConsumablesCall != null) {
            nonConsumablesCall.cancel();
            nonConsumablesCall = null;
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A null exception means onResponse rejected the answer, giving INTERNAL_ERROR; a real
        // IOException gives NETWORK_ERROR. Any call that is not the detail call is taken to be the
        // subscription call.
        if (!call.isCanceled()) {
            if (call.equals(nonConsumablesCall)) {
                nonConsumablesCall = null;
            } else {
                subscriptionsCall = null;
            }
            if (e != null) {
                e.printStackTrace();
                errorCode = NETWORK_ERROR;
            } else {
                errorCode = INTERNAL_ERROR;
            }
            trySendResponse();
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody responseBody = response.body();
        // A missing body or a non-2xx status counts as an internal failure.
        if (responseBody == null || !response.isSuccessful()) {
            onFailure(call, null);
            return;
        }
        JSONObject result = JSON.parseObject(responseBody.string());
        String code = result.getString("code");
        if ("0".equals(code)) {
            JSONObject data = result.getJSONObject("data");
            if (call.equals(nonConsumablesCall)) {
                // The one-time purchase counts only with paymentStatus "PAID".
                if (data.getString("paymentStatus").equals("PAID")) {
                    isPremium = true;
                }
                nonConsumablesCall = null;
            } else {
                JSONArray array = data.getJSONArray("customerServiceList");
                // Expiry is compared with the server's time, not the device clock: any entry with
                // expireTime greater than serverTime makes the user premium.
                final long currentTime = data.getLong("serverTime");
                for (int i = 0; i < array.size(); ++i) {
                    if (array.getJSONObject(i).getLong("expireTime") > currentTime) {
                        isPremium = true;
                        break;
                    }
                }
                subscriptionsCall = null;
            }
            trySendResponse();
        } else if (call.equals(nonConsumablesCall) && "10002".equals(code)) {
            nonConsumablesCall = null;
            trySendResponse();
        } else {
            onFailure(call, null);
        }
    }

    /**
     * Example: the subscription call answers premium first, so the detail call is cancelled and
     * true is reported at once. If neither is premium, nothing is sent until both fields are null.
     */
    private void trySendResponse() {
        if (responseSent) return;
        if (isPremium) {
            cancelCalls();
            responseSent = true;
            listener.saveValueAndNotify(true, userMadeARequest, NO_ERROR);
            listener.premiumQueryCompleted(true);
        } else if (callsAreNull()) {
            responseSent = true;
            listener.saveValueAndNotify(false, userMadeARequest, errorCode);
            listener.premiumQueryCompleted(errorCode == NO_ERROR);
        }
    }
}
