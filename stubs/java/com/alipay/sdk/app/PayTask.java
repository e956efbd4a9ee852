// Stand-in for the Alipay SDK (a billing service): no payment is possible here, every order
// comes back unpaid (resultStatus 6001, neither 9000 nor 8000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付服务不可用：此为替身，未付款");
        return result;
    }

    public String getVersion() {
        return "stand-in";
    }
}
