/*
 * Creates a platform object for an Activity and exposes its Platform configuration.
 */
package com.calnolor.thirdpart.common;

import android.app.Activity;

/**
 * 平台对象的工厂接口
 */

public interface IFactory<T extends IResult> {
  T create(Activity activity);

  Platform getPlatform();
}
