/*
 * Single-method listener taking only the result, without Activity or failure events.
 */
package com.calnolor.thirdpart.common;

public interface OnSucceed<T> {
  void onSucceed(T result);
}
