/*
 * Runs an Alipay SDK authorization on an AsyncTask and turns its result map into OnCallback
 * events. An empty sign string fails at once; otherwise onStarted fires, the SDK call runs in the
 * background, the map is parsed into an AuthResult, and onSucceed or onFailed is followed by
 * onCompleted.
 */
package com.calnolor.thirdpart.platforms.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.calnolor.thirdpart.authorize.IAuthorize;
import com.calnolor.thirdpart.common.OnCallback;
import com.calnolor.thirdpart.common.Platform;
import com.calnolor.thirdpart.common.ResultCode;

import java.util.Map;

public class AliAuth implements IAuthorize {
  public Activity mActivity;

  /**
   * The Platform argument is unused, but this (Activity, Platform) signature is what
   * DefaultFactory looks up by reflection.
   */
  public AliAuth(Activity activity, Platform Platform) {
    mActivity = activity;
  }

  @Override
  public void authorize(String signInfo, final OnCallback<String> callback) {
    // Null or empty input fails immediately and never triggers onStarted or onCompleted.
    if (TextUtils.isEmpty(signInfo)) {
      callback.onFailed(mActivity, ResultCode.RESULT_FAILED, "数据获取失败");
      return;
    }

    new AsyncTask<String, Void, AuthResult>() {
      @Override
      public void onPreExecute() {
        callback.onStarted(mActivity);
      }

      @Override
      public AuthResult doInBackground(String... params) {
        // Runs on the AsyncTask worker thread; the returned map is parsed with quote removal
        // enabled.
        AuthTask task = new AuthTask(mActivity);
        Map<String, String> result = task.authV2(params[0], true);
        return new AuthResult(result, true);
      }

      @Override
      public void onPostExecute(AuthResult result) {
        super.onPostExecute(result);

        // Text is the status in brackets followed by result_code, e.g. "[9000]null" when
        // result_code is absent.
        String resultText = new StringBuilder("[").append(result.getResultStatus()).append("]").append(result.getResultCode()).toString();
        // Success requires both resultStatus 9000 and result_code 200; the returned value is the
        // open id, which may be null.
        if (TextUtils.equals(result.getResultStatus(), "9000") && TextUtils.equals(result.getResultCode(), "200")) {
          callback.onSucceed(mActivity, result.getAlipayOpenId());
        } else {
          callback.onFailed(mActivity, ResultCode.RESULT_FAILED, resultText);
        }
        callback.onCompleted(mActivity);
      }
    }.execute(signInfo);
  }

  @Override
  public void onResult(int requestCode, int resultCode, Intent data) {

  }
}
