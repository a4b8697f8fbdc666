package com.calnolor.thirdpart.platforms.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.calnolor.thirdpart.authorize.IAuthorize;
import com.calnolor.thirdpart.common.OnCallback;
import com.calnolor.thirdpart.common.Platform;
import com.calnolor.thirdpart.common.ResultCode;

import wechat.WeChatApp;

/**
 * WeChat sign-in: the result is the authorization code the backend exchanges for a session; a
 * declined sign-in fails as cancelled.
 */
public class WXAuth implements IAuthorize {
  public Activity mActivity;
  public Platform mPlatform;

  public WXAuth(Activity activity, Platform platform) {
    mActivity = activity;
    mPlatform = platform;
  }

  @Override
  public void authorize(String signInfo, final OnCallback<String> callback) {
    // signIn runs on the caller's thread and its code is captured before the post. Only the
    // callbacks move to the main thread.
    callback.onStarted(mActivity);
    final String code = WeChatApp.signIn(mPlatform.appId);
    // WeChat answers on the main thread, after the app has come back to the front.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        // No code: the user declined in WeChat.
        if (code == null) {
          callback.onFailed(mActivity, ResultCode.RESULT_CANCELLED, null);
        } else {
          callback.onSucceed(mActivity, code);
        }
        // onCompleted follows both outcomes, so callers can always release their UI there.
        callback.onCompleted(mActivity);
      }
    });
  }

  /**
   * Left empty because the code comes back from signIn itself, not through an activity result.
   */
  @Override
  public void onResult(int requestCode, int resultCode, Intent data) {

  }
}
