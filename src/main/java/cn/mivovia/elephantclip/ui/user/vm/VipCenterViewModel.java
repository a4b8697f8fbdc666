/*
 * Starts a payment and forwards both of its outcomes to the callback held in payCallback. startPay
 * creates a PayTask with a new PayListener and starts it. PayListener logs each result and passes
 * it on unchanged. payCallback must be set before a result arrives, or the forward throws
 * NullPointerException.
 */
package cn.mivovia.elephantclip.ui.user.vm;

import android.app.Activity;
import android.util.Log;

import cn.mivovia.elephantclip.ui.pay.bean.PayBodyBean;
import cn.mivovia.elephantclip.ui.pay.callback.IPayCallback;
import cn.mivovia.elephantclip.ui.pay.task.PayTask;

import app.util.Logger;
import net.melvovel.proxy.BaseViewModel;

/**
 * Vip中心业务层
 */
public class VipCenterViewModel extends BaseViewModel {

    public PayTask payTask;
    public IPayCallback payCallback;

    /**
     * Runs one payment; results reach payCallback through PayListener.
     */
    public void startPay(PayBodyBean payBody, Activity activity) {
        payTask = new PayTask(new PayListener(), payBody, activity);
        payTask.start();
    }

    /**
     * Being an inner class, it reads the view model's current payCallback at call time.
     */
    public class PayListener implements IPayCallback {
        @Override
        public void onPayParamsSuccess(String content) {
            Log.d("VipCenterViewModel", "onPayParamsSuccess ----> " + content);
            payCallback.onPayParamsSuccess(content);
        }

        @Override
        public void onPayParamsFailed(String message) {
            Logger.error("VipCenterViewModel", "onPayParamsFailed message = " + message);
            payCallback.onPayParamsFailed(message);
        }
    }
}
