package com.calnolor.thirdpart.platforms.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnolor.thirdpart.common.OnCallback;
import com.calnolor.thirdpart.common.Platform;
import com.calnolor.thirdpart.common.ResultCode;
import com.calnolor.thirdpart.payment.IPayable;

import wechat.WeChatApp;

/**
 * WeChat pay: orderInfo is the JSON of the server's signed order (appid, partnerid, prepayid,
 * packageValue, noncestr, timestamp, sign).
 */
public class WXPayment implements IPayable {

  public Activity mActivity;

  public WXPayment(Activity activity, Platform platform) {
    mActivity = activity;
  }

  @Override
  public void pay(String data, final OnCallback<String> callback) {
    callback.onStarted(mActivity);
    JSONObject order;
    try {
      order = JSON.parseObject(data);
    } catch (Exception e) {
      order = null;
    }
    // Unparseable data fails without calling WeChat. Only appid and prepayid from the order are
    // passed on.
    final int answer = order == null ? WeChatApp.FAILED
        : WeChatApp.pay(order.getString("appid"), order.getString("prepayid"));
    // WeChat answers on the main thread, after the app has come back to the front.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        // Example: "[-2]" for a cancelled payment.
        String resultText = "[" + answer + "]";
        // Any code other than OK or CANCELLED counts as a plain failure and carries its code in
        // brackets.
        if (answer == WeChatApp.OK) {
          // A successful payment reports an empty string as its result, as AliPayment does.
          callback.onSucceed(mActivity, "");
        } else if (answer == WeChatApp.CANCELLED) {
          callback.onFailed(mActivity, ResultCode.RESULT_CANCELLED, resultText);
        } else {
          callback.onFailed(mActivity, ResultCode.RESULT_FAILED, resultText);
        }
        // onCompleted follows every outcome, after onSucceed or onFailed.
        callback.onCompleted(mActivity);
      }
    });
  }

  @Override
  public void onResult(int requestCode, int resultCode, Intent data) {

  }
}
