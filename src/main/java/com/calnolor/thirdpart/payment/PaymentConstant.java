/*
 * Two fixed payment platform name strings, both lowercase unlike the authorization constants.
 */
package com.calnolor.thirdpart.payment;

public class PaymentConstant {
  public static final String WECHAT_PAY = "wxpay";
  public static final String ALIPAY = "alipay";
}
