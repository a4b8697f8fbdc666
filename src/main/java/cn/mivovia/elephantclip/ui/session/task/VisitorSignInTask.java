/*
 * Signs in as a visitor by sending the device id in a GET VisitorSignInHttpEvent. On a non-empty
 * body that parses into a UserInfoBean, it saves the raw body as "UserInfo" and hands the bean's
 * data to LoginManager as user headers. It then sets "isLogin" to false and "isVisitor" to true
 * and passes the body to the callback. Empty bodies, parse errors, null results and HTTP errors go
 * to onLoginFailed. Unlike the regular sign-in, it posts no EventBus message.
 */
package cn.mivovia.elephantclip.ui.session.task;

import android.text.TextUtils;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.session.bean.UserInfoBean;
import cn.mivovia.elephantclip.ui.session.callback.ILoginCallback;
import cn.mivovia.elephantclip.ui.session.http.VisitorSignInHttpEvent;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import wheat.lang.text.util.FormatLog;
import http.request.HttpCallback;
import http.request.HttpClient;
import http.request.HttpEvent;
import app.login.LoginManager;
import app.util.Logger;

public class VisitorSignInTask extends BaseTask {

    public static final String TAG = "SignInTask";
    public ILoginCallback callback;

    /**
     * Passed unchanged into VisitorSignInHttpEvent; the task itself does not check it.
     */
    public String deviceId;

    public VisitorSignInTask(ILoginCallback callback, String deviceId) {
        this.callback = callback;
        this.deviceId = deviceId;
    }
    @Override
    public String getTaskTag() {
        return TAG;
    }

    @Override
    public void onStart() {
        doVisitorLogin();
    }

    private void doVisitorLogin(){
        Logger.info(TAG, "doVisitorLogin");

        HttpEvent visitorSignInHttpEvent = new VisitorSignInHttpEvent(deviceId);
        // The method is set on the event before the request, so the client sends this call as a
        // GET.
        visitorSignInHttpEvent.setMethod("GET");
        HttpClient.getInstance().request(visitorSignInHttpEvent, new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                String data = (String) result;
                // An empty body is treated as a failed sign-in and reported with the localized
                // login_failed_string.
                if (TextUtils.isEmpty(data)) {
                    Logger.error(TAG, "onLoginFailed result is empty");
                    if (callback != null) {
                        callback.onLoginFailed(PayResultActivity.Utils.getString(R.string.login_failed_string));
                    }
                    return;
                }

                Logger.info(TAG, "onSuccess");

                UserInfoBean userInfoBean;
                try {
                    userInfoBean = JSON.parseObject(data, UserInfoBean.class);
                } catch (RuntimeException e) {
                    // A body that is not JSON counts as no user info, so the splash still goes on.
                    Logger.error(TAG, "onSuccess, parse failed: " + e);
                    userInfoBean = null;
                }
                // This branch covers both a parser that returned null and a body that threw during
                // parsing.
                if (userInfoBean == null) {
                    Logger.error(TAG, "onLoginFailed userInfoBean is null");
                    if (callback != null) {
                        callback.onLoginFailed(PayResultActivity.Utils.getString(R.string.login_failed_string));
                    }
                } else {
                    PayResultActivity.Utils.putPreference("UserInfo", data);
                    LoginManager.instance.saveUserHeaders(userInfoBean.data);
                    // The flags are the reverse of the regular sign-in, so code reading "isLogin"
                    // treats a visitor as not signed in. For example, SettingActivity hides its
                    // logout row.
                    PayResultActivity.Utils.putBoolean("isLogin", false);
                    PayResultActivity.Utils.putBoolean("isVisitor", true);
                    callback.onLoginSuccess(data);
                }
            }

            @Override
            public void onFailed(int i, String s) {
                FormatLog.log("onFailed errorCode = ", i, ", message = ", s, TAG);
                if (callback != null){
                    callback.onLoginFailed(s);
                }
            }
        });
    }
}
