/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a payment service. Written for this
 * project: it never pays. Every payment answers "cancelled" (resultStatus 6001), unless a test has
 * called answerNextWith(...) to choose the next answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> nextAnswer;

    public final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Test-only: the next payV2 call returns a copy of this map (for example resultStatus "9000"
     * for a paid order) instead of "cancelled". One answer per call; later payments are unpaid again.
     */
    public static synchronized void answerNextWith(Map<String, String> answer) {
        nextAnswer = answer == null ? null : new HashMap<>(answer);
    }

    private static synchronized Map<String, String> takeNextAnswer() {
        Map<String, String> answer = nextAnswer;
        nextAnswer = null;
        return answer;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = takeNextAnswer();
        if (answer != null) {
            return answer;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "payment is not available");
        result.put("result", "");
        return result;
    }
}
