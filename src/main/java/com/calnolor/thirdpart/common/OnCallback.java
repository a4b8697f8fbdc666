/*
 * Events a platform call reports: started, succeeded with a typed result, failed with a ResultCode
 * value and text, and completed.
 */
package com.calnolor.thirdpart.common;

import android.app.Activity;

/**
 * 平台方法执行结果回调
 */
public interface OnCallback<T> {
  void onCompleted(Activity activity);

  void onFailed(Activity activity, int resultCode, String resultText);

  void onStarted(Activity activity);

  /**
   * @param activity Activity
   * @param result   指定结果类型
   */
  void onSucceed(Activity activity, T result);
}
