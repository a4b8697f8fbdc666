/*
 * Stand-in for the Alipay SDK's AuthTask (com.alipay.sdk.app), a sign-in service. Written for
 * this project: it never signs in. Every request answers "cancelled" (resultStatus 6001, no
 * result_code).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    public final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Ignores its arguments; the real SDK opens sign-in.
     */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "sign-in is not available");
        result.put("result", "");
        return result;
    }
}
