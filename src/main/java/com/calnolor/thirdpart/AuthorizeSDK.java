package com.calnolor.thirdpart;

import android.app.Activity;

import com.calnolor.thirdpart.authorize.IAuthorize;
import com.calnolor.thirdpart.common.DefaultFactory;
import com.calnolor.thirdpart.common.IFactory;
import com.calnolor.thirdpart.common.OnCallback;
import com.calnolor.thirdpart.common.ResultCode;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方授权入口: providers are registered by key (see PlatformConfig) and created per call.
 */
public class AuthorizeSDK {

  private static final Map<String, IFactory<? extends IAuthorize>> factories = new HashMap<>();

  public static synchronized <T extends IAuthorize> void register(String name, String appId, Class<T> clazz) {
    // A second register under the same name replaces the first factory.
    factories.put(name, new DefaultFactory<>(name, appId, clazz));
  }

  /**
   * Authorizes with the provider registered under name; the result is the provider's code or id.
   * This form carries no sign string, so a provider that needs one fails.
   */
  public static void authorize(Activity activity, String name, OnCallback<String> callback) {
    IFactory<? extends IAuthorize> factory;
    // The lookup shares the class lock with register. create and authorize run outside it.
    synchronized (AuthorizeSDK.class) {
      factory = factories.get(name);
    }
    IAuthorize authorize = factory == null ? null : factory.create(activity);
    if (authorize == null) {
      // An unknown name gets only onFailed, with no onStarted or onCompleted.
      callback.onFailed(activity, ResultCode.RESULT_FAILED, "unsupported platform: " + name);
      return;
    }
    authorize.authorize(null, callback);
  }
}
