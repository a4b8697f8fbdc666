/*
 * Result listener for PayTask; the failure message may be null when a response is unusable.
 */
package cn.mivovia.elephantclip.ui.pay.callback;

import net.melvovel.proxy.BaseCallback;

/**
 * 支付回调
 */
public interface IPayCallback extends BaseCallback {

    /**
     * 支付成功
     */
    void onPayParamsSuccess(String result);

    void onPayParamsFailed(String msg);
}
