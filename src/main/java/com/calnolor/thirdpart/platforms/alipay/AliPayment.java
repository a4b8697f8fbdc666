/*
 * Runs an Alipay SDK payment on an AsyncTask and maps the PayResult to OnCallback events: success
 * passes an empty string, pending, cancelled and other outcomes go to onFailed with their
 * ResultCode, and onCompleted follows every outcome.
 */
package com.calnolor.thirdpart.platforms.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;
import com.calnolor.thirdpart.common.OnCallback;
import com.calnolor.thirdpart.common.Platform;
import com.calnolor.thirdpart.common.ResultCode;
import com.calnolor.thirdpart.payment.IPayable;

import java.util.Map;

public class AliPayment implements IPayable {

  public Activity mActivity;

  /**
   * Platform is ignored; the constructor shape exists for DefaultFactory's reflective lookup.
   */
  public AliPayment(Activity activity, Platform Platform) {
    mActivity = activity;
  }

  @Override
  public void pay(final String data, final OnCallback<String> callback) {
    new AsyncTask<String, Void, PayResult>() {
      @Override
      public void onPreExecute() {
        callback.onStarted(mActivity);
      }

      @Override
      public PayResult doInBackground(String... params) {
        PayTask task = new PayTask(mActivity);
        // Reads the captured data rather than params, which hold the same string passed to
        // execute.
        Map<String, String> result = task.payV2(data, true);
        return new PayResult(result);
      }

      @Override
      public void onPostExecute(PayResult result) {
        String resultText = new StringBuilder("[").append(result.resultStatus).append("]").append(result.resultText).toString();
        // Checks run in order success, pending, cancelled, so a result matching none of them falls
        // through to RESULT_FAILED.
        if (result.isSuccess()) {
          callback.onSucceed(mActivity, "");
        } else if (result.isPending()) {
          callback.onFailed(mActivity, ResultCode.RESULT_PENDING, resultText);
        } else if (result.isCancelled()) {
          callback.onFailed(mActivity, ResultCode.RESULT_CANCELLED, resultText);
        } else {
          callback.onFailed(mActivity, ResultCode.RESULT_FAILED, resultText);
        }
        callback.onCompleted(mActivity);
      }
    }.execute(data);
  }

  @Override
  public void onResult(int requestCode, int resultCode, Intent data) {

  }
}
