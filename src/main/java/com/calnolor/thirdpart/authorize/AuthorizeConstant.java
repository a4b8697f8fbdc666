/*
 * Two fixed platform name strings for authorization; "Alipay" here is capitalized.
 */
package com.calnolor.thirdpart.authorize;

public class AuthorizeConstant {
  public static final String Weixin = "weixin";
  public static final String Alipay = "Alipay";
}
