/*
 * Builds the content of one share and sends it to a WeChat share provider looked up by name. make
 * creates the builder from the activity and text, the with* methods set the optional title,
 * thumbnail, description and link and return the same instance for chaining, and share creates a
 * new WXShare for the activity and passes the whole builder to it. The factory map is static and
 * shared by all builders; reads and writes of it go through the class lock.
 */
package com.calnolor.thirdpart;

import android.app.Activity;

import com.calnolor.thirdpart.common.DefaultFactory;
import com.calnolor.thirdpart.common.IFactory;
import com.calnolor.thirdpart.common.OnCallback;
import com.calnolor.thirdpart.common.ResultCode;
import com.calnolor.thirdpart.platforms.wechat.WXShare;
import com.calnolor.thirdpart.share.image.ImageResource;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方分享入口: make(...) starts one share, the with* calls fill it, and share(key, callback)
 * hands it to the provider registered under that key.
 */
public class ShareSDK {

  /**
   * Only WXShare factories can be stored, so every registered key leads to a WeChat target.
   */
  private static final Map<String, IFactory<WXShare>> factories = new HashMap<>();

  public final Activity activity;
  public final String text;
  public String title;
  public ImageResource thumb;
  public String description;
  public String url;

  public ShareSDK(Activity activity, String text) {
    this.activity = activity;
    this.text = text;
  }

  public static synchronized void register(String name, String appId, Class<WXShare> clazz) {
    // Registering the same name twice keeps the later factory.
    factories.put(name, new DefaultFactory<>(name, appId, clazz));
  }

  public static ShareSDK make(Activity activity, String text) {
    return new ShareSDK(activity, text);
  }

  public ShareSDK withTitle(String title) {
    this.title = title;
    return this;
  }

  public ShareSDK withThumb(ImageResource thumb) {
    this.thumb = thumb;
    return this;
  }

  public ShareSDK withDescription(String description) {
    this.description = description;
    return this;
  }

  public ShareSDK withUrl(String url) {
    this.url = url;
    return this;
  }

  public void share(String name, OnCallback<String> callback) {
    IFactory<WXShare> factory;
    synchronized (ShareSDK.class) {
      factory = factories.get(name);
    }
    WXShare shareable = factory == null ? null : factory.create(activity);
    // An unregistered name, or a factory that returns null, fails through the callback with
    // RESULT_FAILED instead of throwing.
    if (shareable == null) {
      callback.onFailed(activity, ResultCode.RESULT_FAILED, "unsupported platform: " + name);
      return;
    }
    shareable.share(this, callback);
  }
}
