package cn.mivovia.elephantclip.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayResultActivity;

import app.event.EventMessage;
import app.task.ThreadPoolUtil;
import app.util.ContextHolder;
import app.util.Logger;

import http.request.HttpCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * @ClassName CheckLoginHttpRequestCallback
 * @Description 校验登录状态的网络请求回调
 *
 * Looks at every successful body first: when the server answers "not signed in / sign-in
 * expired" (code {@value #CODE_LOGIN_EXPIRED}), the stored login is cleared, the event
 * "login_out_date" is posted and onFailed is called with the server's message. Any other body
 * goes unchanged to onResponseSuccess. Subclasses implement onResponseSuccess and onFailed.
 */
public abstract class CheckLoginHttpRequestCallback implements HttpCallback {

    public static final String TAG = "CheckLoginHttpRequestCallback";

    /**
     * Envelope code the server sends when the request's user is not signed in or the token has
     * expired. The server never sends it to a signed-in or visitor user.
     */
    public static final String CODE_LOGIN_EXPIRED = "401";

    /**
     * Passed to onFailed when the sign-in has expired.
     */
    public static final int FAILED_LOGIN_EXPIRED = 2;

    /**
     * Final, so no subclass can skip the expiry check; valid bodies reach subclasses only through
     * onResponseSuccess.
     */
    @Override
    public final void onSuccess(Object result) {
        // A result that is not a String is never checked and goes straight to onResponseSuccess.
        if (result instanceof String && isLoginExpired((String) result)) {
            Logger.warn(TAG, "login expired");
            // Stays null when the body has no "msg", and onFailed then receives "" instead of
            // null.
            String msg = null;
            try {
                msg = JSON.parseObject((String) result).getString("msg");
            } catch (Exception e) {
                // The code was read from the same text, so this is not expected.
            }
            // The login is cleared before onFailed runs and before the posted event is delivered,
            // so both already see a signed-out user.
            clearLogin();
            // Posted on the main thread like the other login events: MineFragment's handler
            // touches its views directly.
            ThreadPoolUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new EventMessage("login_out_date"));
                }
            });
            // Called on the current thread, so it may run before the event reaches its
            // subscribers.
            onFailed(FAILED_LOGIN_EXPIRED, msg == null ? "" : msg);
            return;
        }
        onResponseSuccess(result);
    }

    /**
     * 请求成功且登录有效
     *
     * @param result the raw response body (a String)
     */
    public abstract void onResponseSuccess(Object result);

    /**
     * Only a top-level JSON object counts. A numeric 401 matches too, because getString turns it
     * into "401". Empty text, arrays, plain values and unparseable text all give false.
     */
    private static boolean isLoginExpired(String body) {
        if (TextUtils.isEmpty(body)) {
            return false;
        }
        try {
            Object json = JSON.parse(body);
            if (json instanceof JSONObject) {
                return CODE_LOGIN_EXPIRED.equals(((JSONObject) json).getString("code"));
            }
        } catch (Exception e) {
            // Not JSON: left to the caller's own parsing.
        }
        return false;
    }

    /**
     * Forgets the signed-in user: the login flag, the stored user info and the user headers.
     */
    private static void clearLogin() {
        // Without an application context nothing is cleared, but the event and onFailed still
        // follow.
        if (ContextHolder.appContext == null) {
            return;
        }
        PayResultActivity.Utils.putBoolean("isLogin", false);
        PayResultActivity.Utils.putPreference("UserInfo", "");
        ContextHolder.appContext.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit()
                .remove("user_id")
                .remove("user_token")
                .apply();
    }
}
