package com.calnolor.thirdpart.share;

import com.calnolor.thirdpart.ShareSDK;
import com.calnolor.thirdpart.common.IResult;
import com.calnolor.thirdpart.common.OnCallback;

/**
 * A share provider; content holds what ShareSDK.make(...) and the with* calls collected.
 */
public interface IShareable extends IResult {
  void share(ShareSDK content, OnCallback<String> callback);
}
