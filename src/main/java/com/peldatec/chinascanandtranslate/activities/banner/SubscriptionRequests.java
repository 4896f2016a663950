/*
 * Drives an in-app purchase through a payment server and the WeChat or Alipay SDK, reporting
 * outcomes through the nested Listener. queryPrice posts the product name and a timestamp, signed
 * with a key from the native library, and calls initPayChannel only if the server's price equals
 * the locally known price. That call's response tells the listener which channels are offered and
 * creates the WeChat API object; the caller then invokes sendPayRequest, whose order response is
 * handed to the matching SDK. Both of those OkHttp calls use this object as their Callback, which
 * tells them apart by the stored Call references.
 */
package com.peldatec.chinascanandtranslate.activities.banner;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;
import com.peldatec.chinascanandtranslate.utils.purchase.Api;
import com.peldatec.chinascanandtranslate.utils.purchase.Hash;
import com.peldatec.chinascanandtranslate.utils.purchase.PayToolInfo;
import com.peldatec.chinascanandtranslate.utils.purchase.ProductQuery;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SubscriptionRequests implements Callback {
    /**
     * Error codes handed to the listener: the price check uses NO_INTERNET, DIFFERENT_PRICES,
     * WRONG_TIME and SOMETHING_WENT_WRONG, while channel and order requests use the remaining
     * codes, plus SOMETHING_WENT_WRONG and WECHAT_NOT_INSTALLED from the WeChat launch.
     */
    public static final int RESPONSE_BODY_NULL = 1;
    public static final int OTHER_SERVER_ERROR = 2;
    public static final int WECHAT_NOT_INSTALLED = 3;
    public static final int SOMETHING_WENT_WRONG = 4;
    public static final int SERVER_REQUEST_FAILED = 5;
    public static final int NO_INTERNET = 6;
    public static final int DIFFERENT_PRICES = 7;
    public static final int WRONG_TIME = 8;

    /**
     * Matched case-insensitively against the server's channel list, but exactly against the tag of
     * an order request.
     */
    public static String WECHAT_CHANNEL = "WECHAT";
    public static String ALIPAY_CHANNEL = "ALIPAY";
    /**
     * Kept so onResponse can tell which request answered and so isCallActive can report pending
     * work; setNullForCalls clears both.
     */
    private Call initPayChannelsCall;
    private Call createOrderCall;
    private Listener listener;
    /**
     * Created only when the channel list includes a WeChat entry; callWechatPay relies on that
     * having happened first.
     */
    private IWXAPI api;
    private Activity activity;

    SubscriptionRequests (Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void initPayChannel(){
        Request request = new Request.Builder()
                .url(Api.buildUrl("/payTools.json"))
                .headers(PayToolInfo.headers)
                .build();
        initPayChannelsCall = Api.getClient().newCall(request);
        initPayChannelsCall.enqueue(this);
    }

    /**
     * Asks the server for the product's current price and continues to initPayChannel only when it
     * matches the local price; the same JSON string that is hashed is posted as the body, with the
     * signature in the URL.
     */
    void queryPrice (String selectedProductId){
        Map<String, Object> params = new HashMap<>();
        params.put("name", selectedProductId);
        params.put("timestamp", System.currentTimeMillis());

        String json = JSONObject.toJSONString(params);

        // The key comes from native code loaded by the static block below.
        String key = stringFromJNI(activity);
        String hashString = Hash.generateHmac245(json, key);

        Request request = new Request.Builder()
                .url("https://api.example/china/api/product_price/?signature=" + hashString)
                .post(RequestBody.create(json, MediaType.parse("application/json;charset=UTF-8")))
                .build();

        Call call = Api.getClient().newCall(request);
        // OkHttp runs this callback on a worker thread, so the listener is called off the main
        // thread.
        call.enqueue( new Callback() {

            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                listener.priceQueryError(NO_INTERNET);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                ResponseBody responseBody = response.body();
                if (responseBody != null && response.isSuccessful()){
                    JSONObject responseJSON = JSON.parseObject(responseBody.string());
                        String responseCode = responseJSON.getString("code");
                    switch (responseCode){
                        case "0":
                            // Exact float comparison: the server value must equal the product's
                            // stored price bit for bit; any difference is reported as
                            // DIFFERENT_PRICES.
                            float price = responseJSON.getFloat("data");
                            if (price == listener.getProduct(selectedProductId).price){
                                // A matching price starts the channel lookup, which continues in
                                // onResponse.
                                initPayChannel();
                            } else {
                                listener.priceQueryError(DIFFERENT_PRICES);
                            }
                            break;
                        case "1":
                            // Server code "1" is reported as WRONG_TIME; any other code except "0"
                            // falls to SOMETHING_WENT_WRONG.
                            listener.priceQueryError(WRONG_TIME);
                            break;
                        default: listener.priceQueryError(SOMETHING_WENT_WRONG);
                    }
                } else {
                    listener.priceQueryError(SOMETHING_WENT_WRONG);
                }
            }

        });

    }

    /**
     * Creates an order for the chosen channel, attaching the channel as the request tag so
     * onResponse can pick the SDK. Expects a stored login_token JSON holding customerId.
     */
    public void sendPayRequest(String payChannel, String selectedProductId) {

        ProductQuery.Product product = listener.getProduct(selectedProductId);
        String userData = SharedPreferencesUtils.getInstance(activity).getString("login_token", null);
        JSONObject userObj = JSONObject.parseObject(userData);
        String customerId = userObj.getString("customerId");

        Map<String, Object> params = new HashMap<>();
        // Amount is sent in hundredths: a price of 9.99f gives 9.99f * 100 = 998.99994, rounded to
        // 999.
        params.put("amount", Math.round(product.price * 100));

        // Subscription orders extend bizNo with the current milliseconds and a random 0 to 99, so
        // repeated purchases differ; other products use customerId plus product id, the same on
        // every attempt.
        if (ProductQuery.SUBSCRIPTION_TYPE.equals(product.type)) {
            params.put("bizNo", customerId + selectedProductId + System.currentTimeMillis() + new Random().nextInt(100));
            params.put("serviceNo", selectedProductId);
        } else {
            params.put("bizNo", customerId + selectedProductId);
        }

        params.put("goodsTitle", product.description);
        params.put("payChannel", payChannel);
        params.put("customerIdentity", customerId);

        Request request = new Request.Builder()
                .url(Api.buildUrl("/order.json"))
                .post(RequestBody.create(JSONObject.toJSONString(params), MediaType.parse("application/json;charset=UTF-8")))
                .tag(payChannel)
                .headers(PayToolInfo.headers)
                .build();

        createOrderCall = Api.getClient().newCall(request);
        createOrderCall.enqueue(this);
    }

    /**
     * Makes isCallActive return false; this class calls it after every failed or rejected channel
     * or order request.
     */
    public void setNullForCalls (){
        createOrderCall = null;
        initPayChannelsCall = null;
    }

    /**
     * True from the first initPayChannel or sendPayRequest until setNullForCalls; successful
     * responses leave the references set.
     */
    public boolean isCallActive() {
        return initPayChannelsCall != null || createOrderCall != null;
    }

    /**
     * Copies the order data fields into a WeChat PayReq and hands it to the app; a false return
     * from sendReq is split into not-installed versus any other failure.
     */
    private void callWechatPay(JSONObject data) {
        PayReq request = new PayReq();
        request.appId = data.getString("appid");
        request.partnerId = data.getString("partnerid");
        request.prepayId = data.getString("prepayid");
        request.nonceStr = data.getString("noncestr");
        request.timeStamp = data.getString("timestamp");
        request.packageValue = data.getString("package");
        request.sign = data.getString("sign");

        if (api.sendReq(request)) {
            listener.purchaseAttemptWasSuccessful(true, false);
        } else if (!api.isWXAppInstalled()){
            listener.purchaseQueryError(null,WECHAT_NOT_INSTALLED);
        } else {
            listener.purchaseQueryError(null,SOMETHING_WENT_WRONG);
        }
    }

    /**
     * Turns the order data into key=value pairs, each value URL-encoded as UTF-8 and joined by
     * '&', with the server's sign moved to the end; data loses its sign entry in the process.
     * Example: {a:"x y", sign:"s"} becomes a=x+y&sign=s.
     */
    private void callAlipay (JSONObject data){
        String sign = data.getString("sign");
        data.remove("sign");

        StringBuilder requestInfoBuilder = new StringBuilder();

        for (String key : data.keySet()){
            requestInfoBuilder.append(key).append('=');
            try {
                requestInfoBuilder.append(URLEncoder.encode(data.getString(key), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            requestInfoBuilder.append('&');
        }

        try {
            requestInfoBuilder.append("sign=");
            requestInfoBuilder.append(URLEncoder.encode(sign, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String requestInfo = requestInfoBuilder.toString();

        // pay on a background thread
        new Thread(() -> {
            // Once payV2 returns, the listener is called from this worker thread, not the main
            // thread.
            new PayTask(activity).payV2(requestInfo, true);
            listener.purchaseAttemptWasSuccessful(false, true);
        }).start();
    }

    /**
     * Cancelled calls are ignored so a deliberate cancel raises no error; other network failures
     * of either call are reported and clear both references.
     */
    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {
        if (!call.isCanceled()) {
            listener.purchaseQueryError(null, SERVER_REQUEST_FAILED);
            this.setNullForCalls();
        }
    }

    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
        ResponseBody responseBody = response.body();
        if (responseBody != null && response.isSuccessful()){
            JSONObject responseJSON = JSON.parseObject(responseBody.string());
            String code = responseJSON.getString("code");

            if (!"0".equals(code)){
                listener.purchaseQueryError(responseJSON.getString("msg"), OTHER_SERVER_ERROR);
                this.setNullForCalls();
                return;
            }

            // The branch is chosen by comparing this Call with the stored field, so the field must
            // still hold this call when the response arrives.
            if (call.equals(initPayChannelsCall)){ // init
                JSONArray data = responseJSON.getJSONArray("data");
                boolean isAlipay = false, isWechat = false;

                for (int i = 0; i < data.size(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    String id = item.getString("id");
                    String payChannel = item.getString("payChannel");
                    // Each WeChat entry's id becomes the WeChat app id; with several such entries
                    // the last one wins.
                    if (WECHAT_CHANNEL.equalsIgnoreCase(payChannel)){
                        api = WXAPIFactory.createWXAPI(activity, id);
                        isWechat = true;
                    } else if (ALIPAY_CHANNEL.equalsIgnoreCase(payChannel)){
                        isAlipay = true;
                    }
                }

                listener.responseReceived(isWechat, isAlipay);
                return;
            }

            if (call.equals(createOrderCall)){ //create order
                JSONObject data = responseJSON.getJSONObject("data");
                // The tag set in sendPayRequest selects the SDK; comparison here is exact, so a
                // tag differing only in case launches neither.
                String payChannel = (String) call.request().tag();

                // we got wechat data
                if (payChannel.equals(WECHAT_CHANNEL)){
                    callWechatPay(data);
                } else if (payChannel.equals(ALIPAY_CHANNEL)){ // alipay
                    callAlipay(data);
                }
            }

            // Reached after an order response, and for any call matching neither stored field.
            listener.responseReceived(false, false);
        } else {
            listener.purchaseQueryError(null,RESPONSE_BODY_NULL);
            this.setNullForCalls();
        }
    }

    /**
     * Returns the signing key used by queryPrice; implemented in the native library.
     */
    public final native String stringFromJNI(Context context);

    static {
        // Runs once when the class initialises, before any stringFromJNI call can happen.
        System.loadLibrary("native-lib");
    }


    /**
     * Callbacks the host screen implements; getProduct must return a product for every id given to
     * queryPrice or sendPayRequest, and calls may arrive on background threads.
     */
    interface Listener {
        ProductQuery.Product getProduct(String selectedProductId);
        void purchaseQueryError(String msg, int code);
        void responseReceived(boolean isWechat, boolean isAlipay);
        void purchaseAttemptWasSuccessful(boolean isWechat, boolean isAlipay);
        void priceQueryError(int code);
    }
}
