package com.calnolor.thirdpart.platforms.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * Parses the raw SDK payment map: resultStatus 9000 is paid, 8000/6004 pending, 6001 cancelled.
 */
public class PayResult {
  public String resultStatus;
  public String result;
  public String resultText;

  /**
   * @param rawResult 支付宝返回的原始结果数据; null leaves every field null
   */
  public PayResult(Map<String, String> rawResult) {
    if (rawResult == null) {
      return;
    }
    // Any missing key leaves its field null.
    resultStatus = rawResult.get("resultStatus");
    result = rawResult.get("result");
    resultText = rawResult.get("memo");
  }

  public boolean isSuccess() {
    // TextUtils.equals accepts null, so a null status counts as none of paid, pending or
    // cancelled.
    return TextUtils.equals(resultStatus, "9000");
  }

  public boolean isPending() {
    return TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004");
  }

  public boolean isCancelled() {
    return TextUtils.equals(resultStatus, "6001");
  }
}
