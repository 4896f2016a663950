/* Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the SDK is not served here). No
 * Alipay app or cashier exists here, so every payment ends as cancelled by the user. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers in Alipay's result form: resultStatus "6001" (cancelled by the user), a memo and an
     * empty result, since nothing was paid.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "Payment cancelled by the user");
        result.put("result", "");
        return result;
    }
}
