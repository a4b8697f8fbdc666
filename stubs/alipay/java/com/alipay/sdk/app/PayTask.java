/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a payment service. Written for this
 * project: it never pays. Every payment answers "cancelled" (resultStatus 6001), unless a test has
 * called answerNextWith(...) to choose the next answer (and, if it likes, to take a step of its own
 * while the user pays, such as the platform's notice to the backend). It tells no server anything.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class PayTask {

    private static Map<String, String> nextAnswer;
    private static Consumer<String> whilePaying;

    public final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Test-only: the next payV2 call returns a copy of this map (for example resultStatus "9000"
     * for a paid order) instead of "cancelled", and the test's own whilePaying is handed the order
     * string before the answer comes back (where the platform would notify the merchant's server).
     * One answer per call; later payments are unpaid again.
     */
    public static synchronized void answerNextWith(Map<String, String> answer, Consumer<String> whilePaying) {
        nextAnswer = answer == null ? null : new HashMap<>(answer);
        PayTask.whilePaying = answer == null ? null : whilePaying;
    }

    private static synchronized Map<String, String> takeNextAnswer(String orderInfo) {
        Map<String, String> answer = nextAnswer;
        Consumer<String> hook = whilePaying;
        nextAnswer = null;
        whilePaying = null;
        if (hook != null) {
            hook.accept(orderInfo);
        }
        return answer;
    }

    /**
     * showLoading is ignored and no screen opens, unlike the real SDK, whose payV2 opens its
     * payment screen.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = takeNextAnswer(orderInfo);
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
