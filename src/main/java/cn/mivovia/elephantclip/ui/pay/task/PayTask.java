/*
 * Runs one payment for a PayBodyBean and reports the outcome to an IPayCallback. onStart
 * dispatches on payType: a coin payment finishes with a single server request, while Alipay and
 * WeChat first fetch order parameters from the server and then hand them to PaymentSDK through
 * goToPay. Each asynchronous branch checks callback before using it, so release() can detach the
 * caller while requests are in flight. User info is refreshed through LoginManager after each
 * success that is reported.
 */
package cn.mivovia.elephantclip.ui.pay.task;

import android.app.Activity;

import app.login.LoginManager;

import cn.mivovia.elephantclip.http.CheckLoginHttpRequestCallback;
import cn.mivovia.elephantclip.ui.pay.bean.AliPayResponseBean;
import cn.mivovia.elephantclip.ui.pay.bean.PayBodyBean;
import cn.mivovia.elephantclip.ui.pay.bean.PayType;
import cn.mivovia.elephantclip.ui.pay.bean.WeChatPayResponseBean;
import cn.mivovia.elephantclip.ui.pay.callback.IPayCallback;
import cn.mivovia.elephantclip.ui.pay.http.AlCoinspayPayHttpEvent;
import cn.mivovia.elephantclip.ui.pay.http.PayPrepareHttpEvent;

import com.alibaba.fastjson.JSON;
import com.calnolor.thirdpart.PaymentSDK;
import com.calnolor.thirdpart.common.OnCallback;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import wheat.lang.text.util.FormatLog;
import http.request.HttpClient;
import app.util.Logger;
import app.util.CommonUtil;

public class PayTask extends BaseTask {
    public static final String TAG = "PayTask";

    public PayBodyBean mPayBodyBean;
    /**
     * Activity handed to PaymentSDK.pay; cleared by release().
     */
    public Activity mActivity;
    public IPayCallback callback;

    /**
     * Only stores its inputs; requests are issued from onStart.
     */
    public PayTask(IPayCallback callback, PayBodyBean payBodyBean, Activity activity) {
        this.callback = callback;
        mPayBodyBean = payBodyBean;
        mActivity = activity;
    }


    /**
     * 发起支付
     */
    private void goToPay(String payParams) {
        // Only the Alipay and WeChat prepare paths call this, so anything not ALI_PAY is labelled
        // "wxpay" for the SDK.
        PayType payType = mPayBodyBean.payType;
        Logger.info(TAG, "goToPay mPayType = " + payType);
        String type;
        if (payType == PayType.ALI_PAY) {
            type = "alipay";
        } else {
            type = "wxpay";
        }
        PaymentSDK.pay(mActivity, type, payParams, new OnCallback() {
            //支付成功
            @Override
            public void onSucceed(Activity activity, Object obj) {
                // The SDK result is cast to String and passed on unchanged as the success payload.
                String result = (String) obj;
                Logger.debug(TAG, "支付成功--->" + result);
                if (callback != null) {
                    // The refresh runs only while a callback is attached, and before the caller is
                    // told, the same order as in the coin path.
                    LoginManager.instance.refreshUserInfo();
                    callback.onPayParamsSuccess(result);
                }
            }

            //支付失败
            @Override
            public void onFailed(Activity activity, int errorCode, String errorMsg) {
                // errorCode is only logged; the caller receives just errorMsg.
                FormatLog.log("支付失败----》", errorCode, "  ", errorMsg, TAG);
                if (callback != null) {
                    callback.onPayParamsFailed(errorMsg);
                }
            }

            // onCompleted and onStarted only log and never reach the callback.
            @Override
            public void onCompleted(Activity activity) {
                Logger.debug(TAG, "onCompleted");
            }

            //支付开始
            @Override
            public void onStarted(Activity activity) {
                Logger.debug(TAG, "onStarted");
            }
        });
    }

    private void startAiCoinsPay() {
        Logger.info(TAG, "startAiCoinsPay");
        // Sends only productId; a code of "1" in the response is the sole success signal, and no
        // SDK step follows.
        AlCoinspayPayHttpEvent httpEvent = new AlCoinspayPayHttpEvent();
        httpEvent.setParams(mPayBodyBean);
        HttpClient.getInstance().request(httpEvent, new CheckLoginHttpRequestCallback() {
            @Override
            public void onFailed(int i, String s) {
                FormatLog.log("onFailed i = ", i, " ,s=", s, TAG);
                // Responses arriving after release() are dropped.
                if (callback != null) {
                    callback.onPayParamsFailed(s);
                }
            }

            @Override
            public void onResponseSuccess(Object result) {
                String strData = (String) result;
                Logger.debug(TAG, "onSuccess result = " + strData);
                // Parsing happens before the callback check, so a released task still parses the
                // response but reports nothing.
                AliPayResponseBean payResponseBean = JSON.parseObject(strData, AliPayResponseBean.class);
                if (callback == null) {
                    return;
                }
                if (payResponseBean == null) {
                    Logger.error(TAG, "onResponseSuccess bean is null");
                    callback.onPayParamsFailed(null);
                } else if (!CommonUtil.equalsSafe(payResponseBean.getCode(), "1")) {
                    Logger.error(TAG, "onResponseSuccess getCode() is not 1");
                    callback.onPayParamsFailed(payResponseBean.getMsg());
                } else {
                    LoginManager.instance.refreshUserInfo();
                    // The caller gets the full raw response string, not a parsed order.
                    callback.onPayParamsSuccess(strData);
                }
            }
        });
    }

    /**
     * 支付宝支付准备
     */
    private void startAliPay() {
        PayPrepareHttpEvent httpEvent = new PayPrepareHttpEvent();
        httpEvent.setParams(mPayBodyBean);
        HttpClient.getInstance().request(httpEvent, new CheckLoginHttpRequestCallback() {
            @Override
            public void onFailed(int i, String s) {
                FormatLog.log("onFailed i = ", i, " ,s=", s, TAG);
                if (callback != null) {
                    callback.onPayParamsFailed(s);
                }
            }

            @Override
            public void onResponseSuccess(Object result) {
                String strData = (String) result;
                Logger.debug(TAG, "onSuccess");
                // Alipay and coin responses share AliPayResponseBean; on this path only a
                // non-empty data.orderInfo decides whether payment proceeds.
                AliPayResponseBean payResponseBean = JSON.parseObject(strData, AliPayResponseBean.class);

                //判断返回的支付订单信息是否有效
                if (payResponseBean == null || payResponseBean.data == null || CommonUtil.isEmpty(payResponseBean.data.orderInfo)) {
                    Logger.error(TAG, "onSuccess orderInfo isEmpty");
                    if (callback != null) {
                        callback.onPayParamsFailed(null);
                    }
                    return;
                }
                String orderInfo = payResponseBean.data.orderInfo;
                // orderInfo goes to the SDK as-is as the Alipay order string.
                goToPay(orderInfo);
            }
        });
    }

    /**
     * 启动支付
     */
    private void startPay() {
        // A null payType falls through to the WeChat branch.
        PayType type = mPayBodyBean.payType;
        if (type == PayType.AI_COINS_PAY) {
            startAiCoinsPay();
        } else if (type == PayType.ALI_PAY) {
            startAliPay();
        } else {
            //微信支付
            startWeChatPay();
        }
    }


    /**
     * 微信支付准备
     */
    private void startWeChatPay() {
        PayPrepareHttpEvent httpEvent = new PayPrepareHttpEvent();
        httpEvent.setParams(mPayBodyBean);
        HttpClient.getInstance().request(httpEvent, new CheckLoginHttpRequestCallback() {
            @Override
            public void onFailed(int i, String s) {
                FormatLog.log("onFailed i = ", i, " ,s=", s, TAG);
                if (callback != null) {
                    callback.onPayParamsFailed(s);
                }
            }

            @Override
            public void onResponseSuccess(Object result) {
                String strData = (String) result;
                Logger.debug(TAG, "onSuccess");
                WeChatPayResponseBean payResponseBean = JSON.parseObject(strData, WeChatPayResponseBean.class);
                //判断返回的支付订单信息是否有效
                if (payResponseBean == null || payResponseBean.data == null) {
                    Logger.error(TAG, "onSuccess bean isEmpty");
                    if (callback != null) {
                        callback.onPayParamsFailed(null);
                    }
                    return;
                }
                // All seven WeChat parameters must be non-empty; a single empty field, for example
                // a blank sign, fails with a null message and the SDK is never started.
                if (CommonUtil.isEmpty(payResponseBean.data.appid)
                        ||CommonUtil.isEmpty(payResponseBean.data.partnerid)
                        ||CommonUtil.isEmpty(payResponseBean.data.prepayid)
                        ||CommonUtil.isEmpty(payResponseBean.data.packageValue)
                        ||CommonUtil.isEmpty(payResponseBean.data.noncestr)
                        ||CommonUtil.isEmpty(payResponseBean.data.timestamp)
                        ||CommonUtil.isEmpty(payResponseBean.data.sign)){
                    if (callback != null) {
                        callback.onPayParamsFailed(null);
                    }
                    return;
                }
                // The checked data object is serialized back to JSON, so the SDK receives just
                // these fields as one string rather than the whole response.
                String orderInfo = JSON.toJSONString(payResponseBean.data);
                goToPay(orderInfo);
            }
        });
    }


    @Override
    public void onStart() {
        try {
            // An exception thrown while starting, such as one from a null mPayBodyBean, is printed
            // and not passed to callback.
            startPay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call when the caller goes away so pending responses cannot reach it; the HTTP callbacks
     * above then drop their results.
     */
    public void release(){
        // Nulling callback makes every pending result path skip its report.
        callback =null;
        mActivity = null;
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }
}
