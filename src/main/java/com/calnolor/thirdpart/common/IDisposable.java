package com.calnolor.thirdpart.common;

/**
 * 可销毁的接口
 */

public interface IDisposable {
  //销毁
  void onDispose();
}
