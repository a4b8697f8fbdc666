package com.calnolor.thirdpart.platforms.wechat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.calnolor.thirdpart.ShareSDK;
import com.calnolor.thirdpart.common.IResult;
import com.calnolor.thirdpart.common.OnCallback;
import com.calnolor.thirdpart.common.Platform;
import com.calnolor.thirdpart.common.ResultCode;
import com.calnolor.thirdpart.share.image.ImageResource;

import java.io.ByteArrayOutputStream;

import wechat.WeChatApp;

/**
 * WeChat share of a web page card; the platform name picks the target ("wxsession" chat,
 * "wxtimeline" Moments, "wxfavorite" favourites). Success reports that name as its result.
 */
public class WXShare implements IResult {

  public Activity mActivity;
  public Platform mPlatform;

  public WXShare(Activity activity, Platform platform) {
    mActivity = activity;
    mPlatform = platform;
  }

  public void share(ShareSDK content, final OnCallback<String> callback) {
    callback.onStarted(mActivity);
    // The thumbnail is encoded on the caller's thread before WeChat is called. The platform name
    // goes along as the share target.
    final int answer = WeChatApp.share(mPlatform.appId, mPlatform.name, content.title, content.description,
        content.url, thumbBytes(content.thumb));
    // WeChat answers on the main thread, after the app has come back to the front.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (answer == WeChatApp.OK) {
          callback.onSucceed(mActivity, mPlatform.name);
        } else {
          // The failure text carries WeChat's code in brackets, so callers can tell codes apart.
          callback.onFailed(mActivity, ResultCode.RESULT_FAILED, "[" + answer + "]");
        }
        // onCompleted runs after success and failure alike.
        callback.onCompleted(mActivity);
      }
    });
  }

  /**
   * The thumbnail as bytes: the resource's own bytes, else its bitmap encoded as PNG, else null.
   */
  private static byte[] thumbBytes(ImageResource thumb) {
    if (thumb == null) {
      return null;
    }
    byte[] bytes = thumb.toBytes();
    // An empty byte array counts as missing, so the bitmap is tried next.
    if (bytes != null && bytes.length > 0) {
      return bytes;
    }
    Bitmap bitmap = thumb.toBitmap();
    if (bitmap == null) {
      return null;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // PNG is lossless, so Android ignores the quality value of 100 here.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    return out.toByteArray();
  }

  @Override
  public void onResult(int requestCode, int resultCode, Intent data) {

  }
}
