/*
 * Starts a payment task and relays its parameter-fetch result, after logging it, to whatever
 * IPayCallback the owner has placed in payCallback. Each startPay call replaces payTask with a new
 * PayTask wired to a fresh PayListener, so payCallback must be set before that task reports back.
 */
package cn.mivovia.elephantclip.ui.pay.vm;

import android.app.Activity;
import android.util.Log;

import app.util.Logger;
import net.melvovel.proxy.BaseViewModel;

import cn.mivovia.elephantclip.ui.pay.bean.PayBodyBean;
import cn.mivovia.elephantclip.ui.pay.callback.IPayCallback;
import cn.mivovia.elephantclip.ui.pay.task.PayTask;

public class PurchaseCoinViewModel extends BaseViewModel {
    public IPayCallback payCallback;
    public PayTask payTask;

    /**
     * Runs one payment; results reach payCallback through PayListener.
     */
    public void startPay(PayBodyBean payBody, Activity activity) {
        payTask = new PayTask(new PayListener(), payBody, activity);
        payTask.start();
    }

    /**
     * An inner, non-static class, so each result reads the outer payCallback as it is when the
     * result arrives, not when the task was created.
     */
    public class PayListener implements IPayCallback {

        @Override
        public void onPayParamsFailed(String message) {
            Logger.info("PurchaseCoinViewModel", "onPayParamsFailed message = " + message);
            payCallback.onPayParamsFailed(message);
        }

        @Override
        public void onPayParamsSuccess(String orderInfo) {
            Log.d("PurchaseCoinViewModel", "onPayParamsSuccess ----> " + orderInfo);
            payCallback.onPayParamsSuccess(orderInfo);
        }
    }
}
