/*
 * Starts a payment from an order string and reports a String result through an OnCallback.
 */
package com.calnolor.thirdpart.payment;

import com.calnolor.thirdpart.common.IResult;
import com.calnolor.thirdpart.common.OnCallback;

public interface IPayable extends IResult {
  void pay(String orderInfo, OnCallback<String> callback);
}
