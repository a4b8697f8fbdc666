package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.event.EventMessage;
import app.task.ThreadPoolUtil;
import app.util.CommonUtil;
import app.util.ContextHolder;
import app.util.Logger;

import cn.mivovia.elephantclip.http.APIStore;
import cn.mivovia.elephantclip.http.CheckLoginHttpRequestCallback;
import cn.mivovia.elephantclip.ui.session.SignInActivity;
import cn.mivovia.elephantclip.ui.session.bean.UserData;
import cn.mivovia.elephantclip.ui.session.bean.UserInfoBean;
import cn.mivovia.elephantclip.ui.session.callback.ILoginCallback;
import cn.mivovia.elephantclip.ui.session.task.VisitorSignInTask;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayResultActivity;

import http.request.HttpClient;
import http.request.HttpEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The signed-in user. The sign-in tasks store the raw login response under the preference
 * "UserInfo" and the flag "isLogin" (true for a full login, false for a visitor); this class reads
 * them back, copies the user id and token into the "user_info" preferences that every request
 * sends as headers, and refreshes the user from the server, posting "query_user_info" when done.
 */
public class LoginManager {

    public static final String TAG = "LoginManager";

    public static final LoginManager instance = new LoginManager();

    /**
     * Cleared by MineFragment on sign-out; the user itself is read from the stored login response.
     */
    public UserData userData;

    /**
     * Reads only the "isLogin" preference; context is not consulted. A visitor sign-in is stored
     * as false, so it counts as not logged in.
     */
    public boolean isLogin(Context context) {
        return PayResultActivity.Utils.getBoolean("isLogin");
    }

    public boolean isVip() {
        UserData user = getUserData();
        // Only a vipType of "1" counts. With no stored user the answer is false.
        return user != null && CommonUtil.equalsSafe(user.vipType, "1");
    }

    /**
     * Parses the stored login response each time, so a login stored by a task is seen at once.
     */
    public UserData getUserData() {
        String info = PayResultActivity.Utils.getPreference("UserInfo");
        UserData data = null;
        // With nothing stored, null is returned without parsing. A parse failure is logged and
        // also gives null, which callers see as no user.
        if (!TextUtils.isEmpty(info)) {
            try {
                UserInfoBean bean = JSON.parseObject(info, UserInfoBean.class);
                data = bean == null ? null : bean.data;
            } catch (Exception e) {
                Logger.error(TAG, "getUserData parse error: " + e);
            }
        }
        return data;
    }

    /**
     * Copies the user id and token into the preferences the request headers read. Empty values
     * leave the stored ones as they are.
     */
    public void saveUserHeaders(UserData user) {
        if (user == null || ContextHolder.appContext == null) {
            return;
        }
        SharedPreferences.Editor editor = ContextHolder.appContext
                .getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        if (!TextUtils.isEmpty(user.userId)) {
            editor.putString("user_id", user.userId);
        }
        if (!TextUtils.isEmpty(user.userToken)) {
            editor.putString("user_token", user.userToken);
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the next request already sends the new headers.
        editor.apply();
    }

    /**
     * Visitor sign-in with the device id. The callback runs on the main thread, since callers go
     * on to show dialogs and observe view models from it.
     */
    public void login(String deviceId, ILoginCallback callback) {
        new VisitorSignInTask(new ILoginCallback() {
            @Override
            public void onLoginSuccess(String account) {
                // Both results are reposted to the main thread; the task's own thread never calls
                // callback directly.
                ThreadPoolUtil.postMain(() -> callback.onLoginSuccess(account));
            }

            @Override
            public void onLoginFailed(String error) {
                ThreadPoolUtil.postMain(() -> callback.onLoginFailed(error));
            }
        }, deviceId).start();
    }

    /**
     * Asks the server for the current user, stores it like a login response and posts
     * "query_user_info" on the main thread.
     */
    public void refreshUserInfo() {
        UserInfoHttpEvent event = new UserInfoHttpEvent();
        event.setMethod("GET");
        HttpClient.getInstance().request(event, new CheckLoginHttpRequestCallback() {
            @Override
            public void onResponseSuccess(Object result) {
                String body = (String) result;
                UserInfoBean bean = null;
                try {
                    bean = TextUtils.isEmpty(body) ? null : JSON.parseObject(body, UserInfoBean.class);
                } catch (Exception e) {
                    Logger.error(TAG, "refreshUserInfo parse error: " + e);
                }
                // A body without user data is dropped before anything is written, so the previous
                // login response and headers stay.
                if (bean == null || bean.data == null) {
                    Logger.error(TAG, "refreshUserInfo no user data");
                    return;
                }
                // Stored before the headers and the event, so a "query_user_info" subscriber
                // already reads the new user through getUserData.
                PayResultActivity.Utils.putPreference("UserInfo", body);
                saveUserHeaders(bean.data);
                // EventBus delivers on the posting thread by default, so posting from main keeps
                // subscribers on the UI thread.
                ThreadPoolUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new EventMessage("query_user_info"));
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.error(TAG, "refreshUserInfo onFailed code = " + code + ", message = " + message);
            }
        });
    }

    /**
     * 登录状态
     */
    public static class LoginState {

        /**
         * 登录校验: true when signed in; otherwise opens the sign-in screen and returns false.
         */
        public static boolean checkLogin(Context context) {
            // Visitors fail this check too and are sent to the sign-in screen.
            if (instance.isLogin(context)) {
                return true;
            }
            if (context != null) {
                Intent intent = new Intent(context, SignInActivity.class);
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, or Android throws.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
            return false;
        }
    }

    /**
     * 查询用户信息: GET, the user is named by the request headers. The answer has the shape of a
     * login response, {code, msg, data: UserData}.
     */
    public static class UserInfoHttpEvent extends HttpEvent {

        @Override
        public String getBaseUrl() {
            return APIStore.BASE_URL;
        }

        @Override
        public String getServiceUrl() {
            return "rmmark-api/api/user/info";
        }
    }
}
