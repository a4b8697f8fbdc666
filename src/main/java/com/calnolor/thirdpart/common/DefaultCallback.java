/*
 * Merges an optional full OnCallback and an optional result-only OnSucceed into one callback,
 * forwarding each event to whichever listener is present and skipping any that is null.
 */
package com.calnolor.thirdpart.common;

import android.app.Activity;

public class DefaultCallback<R> implements OnCallback<R> {

  public final OnCallback<R> onCallback;
  public final OnSucceed<R> onSuccess;

  public DefaultCallback(OnCallback<R> onCallback, OnSucceed<R> onSuccess) {
    this.onCallback = onCallback;
    this.onSuccess = onSuccess;
  }

  @Override
  public void onCompleted(Activity activity) {
    if (onCallback != null) {
      onCallback.onCompleted(activity);
    }
  }

  @Override
  public void onFailed(Activity activity, int resultCode, String resultText) {
    if (onCallback != null) {
      onCallback.onFailed(activity, resultCode, resultText);
    }
  }

  @Override
  public void onStarted(Activity activity) {
    if (onCallback != null) {
      onCallback.onStarted(activity);
    }
  }

  /**
   * On success the full callback runs first, then the result-only listener, so both see the same
   * result.
   */
  @Override
  public void onSucceed(Activity activity, R result) {
    if (onCallback != null) {
      onCallback.onSucceed(activity, result);
    }
    if (onSuccess != null) {
      onSuccess.onSucceed(result);
    }
  }
}
