/*
 * Runs a third-party sign-in: onStart asks AuthorizeSDK to authorize against the "weixin"
 * provider, and on success the returned code is sent to the server through SignInHttpEvent. A
 * non-empty response that parses into a UserInfoBean is saved to preferences and its data goes to
 * LoginManager as user headers. The task then sets the signed-in flags, posts a "loginIn" event on
 * the main thread and gives the raw response to the callback. Authorization failures, empty
 * bodies, null parse results and HTTP errors go to callback.onLoginFailed. cancel drops the
 * activity and callback, so later replies no longer reach the caller.
 */
package cn.mivovia.elephantclip.ui.session.task;

import android.app.Activity;
import android.text.TextUtils;

import app.event.EventMessage;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.session.bean.UserInfoBean;
import cn.mivovia.elephantclip.ui.session.callback.ILoginCallback;
import cn.mivovia.elephantclip.ui.session.http.SignInHttpEvent;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.thirdpart.AuthorizeSDK;
import com.calnolor.thirdpart.common.OnCallback;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import wheat.lang.text.util.FormatLog;
import http.request.HttpCallback;
import http.request.HttpClient;
import app.task.ThreadPoolUtil;
import app.login.LoginManager;
import app.util.Logger;

import org.greenrobot.eventbus.EventBus;

public class SignInTask extends BaseTask {

    public static final String TAG = "SignInTask";

    public Activity mActivity;

    public ILoginCallback callback;

    /**
     * The activity is what AuthorizeSDK.authorize runs against; the callback may be null, and
     * every use of it below checks for that.
     */
    public SignInTask(Activity activity, ILoginCallback callback) {
        this.callback = callback;
        this.mActivity = activity;
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }

    @Override
    public void onStart() {
        // An exception thrown while starting authorization is only printed, and the callback is
        // not told about it.
        try {
            loginWeChar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginWeChar() {
        AuthorizeSDK.authorize(mActivity, "weixin", new OnCallback() {
            @Override
            public void onStarted(Activity activity) {
                Logger.debug(TAG, "onStarted---->");
            }

            @Override
            public void onCompleted(Activity activity) {
                Logger.debug(TAG, "onCompleted---->");
            }

            @Override
            public void onSucceed(Activity activity, Object result) {
                // The SDK's success result is taken as the authorization code in String form and
                // passed straight to the server exchange.
                String code = (String) result;
                Logger.debug(TAG, "result---->");
                doLogin(code);
            }

            @Override
            public void onFailed(Activity activity, int httpStatus, String message) {
                FormatLog.log("loginWeChar onFailed code = ", httpStatus, ", message = ", message, TAG);
                if (callback != null) {
                    callback.onLoginFailed(message);
                }
            }
        });
    }

    /**
     * Exchanges the authorization code for user info; the reply arrives asynchronously in the
     * HttpCallback below.
     */
    private void doLogin(String code) {

        Logger.info(TAG, "doLogin");

        SignInHttpEvent signInHttpEvent = new SignInHttpEvent(code);

        HttpClient.getInstance().request(signInHttpEvent, new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                String data = (String) result;
                // An empty or null body is reported as a generic failure, using the localized
                // login_failed_string instead of any server message.
                if (TextUtils.isEmpty(data)) {
                    Logger.error(TAG, "onLoginFailed result is empty");
                    if (callback != null) {
                        callback.onLoginFailed(PayResultActivity.Utils.getString(R.string.login_failed_string));
                    }
                    return;
                }

                Logger.info(TAG, "onSuccess");

                UserInfoBean userInfoBean = JSON.parseObject(data, UserInfoBean.class);
                if (userInfoBean == null) {
                    Logger.error(TAG, "onLoginFailed userInfoBean is null");
                    if (callback != null) {
                        callback.onLoginFailed(PayResultActivity.Utils.getString(R.string.login_failed_string));
                    }
                } else {
                    // Preferences and headers are written before the event and the callback, so
                    // anything they trigger that reads "UserInfo", "isLogin" or "isVisitor" sees
                    // the new signed-in state.
                    PayResultActivity.Utils.putPreference("UserInfo", data);
                    LoginManager.instance.saveUserHeaders(userInfoBean.data);
                    PayResultActivity.Utils.putBoolean("isLogin", true);
                    PayResultActivity.Utils.putBoolean("isVisitor", false);

                    sendMessage();

                    if (callback != null) {
                        callback.onLoginSuccess(data);
                    }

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

    private void sendMessage() {
        // The event is posted from the main thread, whatever thread the HTTP callback itself runs
        // on.
        ThreadPoolUtil.postMain(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new EventMessage("loginIn"));
            }
        });
    }

    @Override
    public void cancel() {
        // After cancel, pending replies skip the callback, but a successful reply still writes the
        // preferences and posts the event.
        super.cancel();
        mActivity = null;
        callback = null;
    }
}
