/*
 * Integer outcome codes; the Alipay classes pass pending, cancelled or failed to onFailed.
 */
package com.calnolor.thirdpart.common;

public class ResultCode {
  public static final int RESULT_OK = 0;
  public static final int RESULT_CANCELLED = 2;
  public static final int RESULT_FAILED = 3;
  public static final int RESULT_PENDING = 1;
}
