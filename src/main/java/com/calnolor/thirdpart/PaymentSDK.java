/*
 * Maps provider names to factories and, for each payment, creates a new payable for the given
 * activity and hands it the order string. Registration and lookup share the class lock; an unknown
 * name, or a factory that returns null, reports RESULT_FAILED through the callback instead of
 * throwing.
 */
package com.calnolor.thirdpart;

import android.app.Activity;

import com.calnolor.thirdpart.common.DefaultFactory;
import com.calnolor.thirdpart.common.IFactory;
import com.calnolor.thirdpart.common.OnCallback;
import com.calnolor.thirdpart.common.ResultCode;
import com.calnolor.thirdpart.payment.IPayable;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方支付入口: providers are registered by key ("alipay", "wxpay") and created per payment.
 */
public class PaymentSDK {

  private static final Map<String, IFactory<? extends IPayable>> factories = new HashMap<>();

  public static synchronized <T extends IPayable> void register(String name, Class<T> clazz) {
    // Payment providers get no app id; registering a name again replaces its earlier factory.
    factories.put(name, new DefaultFactory<>(name, "", clazz));
  }

  /**
   * Hands orderInfo to the provider registered under name.
   */
  public static void pay(Activity activity, String name, String orderInfo, OnCallback<String> callback) {
    IFactory<? extends IPayable> factory;
    synchronized (PaymentSDK.class) {
      // Only the map read is locked, so creating the provider and paying run outside the lock and
      // don't block registration.
      factory = factories.get(name);
    }
    IPayable payable = factory == null ? null : factory.create(activity);
    if (payable == null) {
      callback.onFailed(activity, ResultCode.RESULT_FAILED, "unsupported platform: " + name);
      return;
    }
    payable.pay(orderInfo, callback);
  }
}
