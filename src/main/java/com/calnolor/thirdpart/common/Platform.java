/*
 * Holds a platform's name and app id plus an optional string map that is created only on the first
 * write.
 */
package com.calnolor.thirdpart.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方平台载体, 扩展键值对
 */
public class Platform {
  public final String name;
  public final String appId;
  public Map<String, String> extra;

  public Platform(String name, String appId) {
    this.name = name;
    this.appId = appId;
  }

  /**
   * Returns "" when nothing was ever stored, but null for a key missing from an existing map.
   */
  public String extra(String key) {
    if (extra == null) {
      return "";
    }
    return extra.get(key);
  }

  /**
   * Returns this so puts chain, e.g. platform.extra("a", "1").extra("b", "2").
   */
  public Platform extra(String key, String value) {
    if (extra == null) {
      extra = new HashMap<>();
    }
    extra.put(key, value);
    return this;
  }

  public String getAppId() {
    return appId;
  }

  public String getName() {
    return name;
  }
}
