/*
 * Builds a platform object of a given class by reflection, handing it the caller's Activity and
 * the one Platform this factory keeps for its lifetime.
 */
package com.calnolor.thirdpart.common;

import android.app.Activity;

import java.lang.reflect.Constructor;

public class DefaultFactory<T extends IResult> implements IFactory<T> {

  public final Platform platform;
  public final Class<T> clazz;

  public DefaultFactory(String name, String appId, Class<T> clazz) {
    platform = new Platform(name, appId);
    this.clazz = clazz;
  }

  public DefaultFactory(Platform platform, Class<T> clazz) {
    this.platform = platform;
    this.clazz = clazz;
  }

  @Override
  public T create(Activity activity) {
    try {
      // 通过 (Activity, Platform) 构造方法反射创建平台对象
      Constructor<T> constructor = clazz.getDeclaredConstructor(Activity.class, Platform.class);
      // Allows non-public constructors to be used as well.
      constructor.setAccessible(true);
      return constructor.newInstance(activity, platform);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public Platform getPlatform() {
    return platform;
  }
}
