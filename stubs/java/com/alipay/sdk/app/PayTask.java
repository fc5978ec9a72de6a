// Stand-in for the Alipay SDK's payment call (com.alipay.sdk.app.PayTask), a billing service that is not rebuilt:
// every payment answers unpaid, as a user who leaves the cashier would (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** What the cashier answers; only tests put another one here. */
    public interface Cashier {
        Map<String, String> pay(String orderInfo);
    }

    public static volatile Cashier cashier;

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Cashier answer = cashier;
        if (answer != null) {
            return answer.pay(orderInfo);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "payment cancelled");
        return result;
    }
}
