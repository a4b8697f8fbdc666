/*
 * Signs the user out on the server through SignOutHttpEvent, then posts a "loginOut" event on the
 * main thread. The event is sent on both success and failure, so listeners always learn about the
 * sign-out. The task reports only through EventBus and takes no arguments.
 */
package cn.mivovia.elephantclip.ui.session.task;

import android.app.Activity;

import app.event.EventMessage;

import cn.mivovia.elephantclip.ui.session.http.SignOutHttpEvent;

import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import wheat.lang.text.util.FormatLog;
import http.request.HttpCallback;
import http.request.HttpClient;
import app.task.ThreadPoolUtil;
import app.util.Logger;

import org.greenrobot.eventbus.EventBus;

public class SignOutTask extends BaseTask {

    public static final String TAG = "SignOutTask";

    public Activity mActivity;

    public SignOutTask(){

    }

    @Override
    public String getTaskTag() {
        return TAG;
    }

    @Override
    public void onStart() {
        // If building or sending the request throws, the exception is only printed and no
        // "loginOut" event is posted.
        try {
            doLoginOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doLoginOut(){
        SignOutHttpEvent signOutHttpEvent = new SignOutHttpEvent();
        HttpClient.getInstance().request(signOutHttpEvent, new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                String data = (String) result;
                Logger.debug(TAG, "onSuccess result =" + data);
                sendMessage();
            }

            @Override
            public void onFailed(int i, String s) {
                FormatLog.log("onFailed i = ", i, " ,s=", s, TAG);
                // The failure path also posts "loginOut", so the local sign-out goes ahead even
                // when the server call fails.
                sendMessage();
            }
        });
    }

    @Override
    public void cancel(){
        super.cancel();
    }

    private void sendMessage() {
        ThreadPoolUtil.postMain(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new EventMessage("loginOut"));
            }
        });
    }
}
