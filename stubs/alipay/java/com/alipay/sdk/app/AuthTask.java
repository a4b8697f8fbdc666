/*
 * Stand-in for the Alipay SDK's AuthTask (com.alipay.sdk.app), a sign-in service. Written for
 * this project: it never signs in. Every request answers "cancelled" (resultStatus 6001, no
 * result_code), unless a test has called answerNextWith(...) to choose the next answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    private static Map<String, String> nextAnswer;

    public final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Test-only: the next authV2 call returns a copy of this map (for example resultStatus "9000"
     * and result "result_code=200&alipay_open_id=...") instead of "cancelled". One answer per call.
     */
    public static synchronized void answerNextWith(Map<String, String> answer) {
        nextAnswer = answer == null ? null : new HashMap<>(answer);
    }

    private static synchronized Map<String, String> takeNextAnswer() {
        Map<String, String> answer = nextAnswer;
        nextAnswer = null;
        return answer;
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> answer = takeNextAnswer();
        if (answer != null) {
            return answer;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "sign-in is not available");
        result.put("result", "");
        return result;
    }
}
