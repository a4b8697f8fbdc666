/*
 * Starts an authorization from a sign string and reports a String result through an OnCallback.
 */
package com.calnolor.thirdpart.authorize;

import com.calnolor.thirdpart.common.IResult;
import com.calnolor.thirdpart.common.OnCallback;

public interface IAuthorize extends IResult {
  void authorize(String signInfo, OnCallback<String> callback);
}
