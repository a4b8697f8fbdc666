/*
 * Parses the raw map from an Alipay auth call into fields: the top-level resultStatus, result and
 * memo, then the open id, auth code and result code taken from the &-separated result string. A
 * success or failure message is then chosen from resultStatus and result_code.
 */
package com.calnolor.thirdpart.platforms.alipay;

import android.text.TextUtils;

import java.util.Map;

public class AuthResult {
  public String resultStatus;
  public String result;
  public String memo;
  public String resultCode;
  public String authCode;
  public String alipayOpenId;
  public String resultText;

  /**
   * @param rawResult   支付宝返回的原始结果数据
   * @param removeBrack 是否移除引号
   */
  public AuthResult(Map<String, String> rawResult, boolean removeBrack) {
    // A null map leaves every field, resultText included, null.
    if (rawResult == null) {
      return;
    }
    // Keys other than these three are ignored.
    for (String key : rawResult.keySet()) {
      if (TextUtils.equals(key, "resultStatus")) {
        resultStatus = rawResult.get(key);
      } else if (TextUtils.equals(key, "result")) {
        result = rawResult.get(key);
      } else if (TextUtils.equals(key, "memo")) {
        memo = rawResult.get(key);
      }
    }

    // E.g. auth_code="x"&result_code="200" yields authCode x and resultCode 200 when quotes are
    // removed; pairs are matched by prefix, so their order does not matter.
    String[] resultValue = result.split("&");
    for (String value : resultValue) {
      if (value.startsWith("alipay_open_id")) {
        alipayOpenId = removeBrackets(getValue("alipay_open_id=", value), removeBrack);
      } else if (value.startsWith("auth_code")) {
        authCode = removeBrackets(getValue("auth_code=", value), removeBrack);
      } else if (value.startsWith("result_code")) {
        resultCode = removeBrackets(getValue("result_code=", value), removeBrack);
      }
    }

    // Same success test AliAuth applies, so resultText agrees with its onSucceed or onFailed
    // choice.
    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(resultCode, "200")) {
      resultText = "登录成功";
    } else {
      resultText = "登录失败";
    }
  }

  /**
   * Strips at most one leading and one trailing double quote, only when asked and the value is
   * non-empty; "200" in quotes becomes 200, and a lone quote becomes empty.
   */
  private String removeBrackets(String result, boolean removeBrack) {
    if (removeBrack && !TextUtils.isEmpty(result)) {
      if (result.startsWith("\"")) {
        result = result.replaceFirst("\"", "");
      }
      if (result.endsWith("\"")) {
        result = result.substring(0, result.length() - 1);
      }
    }
    return result;
  }

  /**
   * Drops header.length() characters without checking the header; the caller's startsWith test is
   * what guards it.
   */
  private String getValue(String header, String data) {
    return data.substring(header.length());
  }

  public String getAlipayOpenId() {
    return alipayOpenId;
  }

  public String getAuthCode() {
    return authCode;
  }

  public String getMemo() {
    return memo;
  }

  public String getResult() {
    return result;
  }

  public String getResultCode() {
    return resultCode;
  }

  public String getResultStatus() {
    return resultStatus;
  }

  public String getResultText() {
    return resultText;
  }

  @Override
  public String toString() {
    return new StringBuilder("AuthResult{")
        .append("resultStatus='").append(resultStatus).append('\'')
        .append(", result='").append(result).append('\'')
        .append(", memo='").append(memo).append('\'')
        .append(", resultCode='").append(resultCode).append('\'')
        .append(", authCode='").append(authCode).append('\'')
        .append(", alipayOpenId='").append(alipayOpenId).append('\'')
        .append(", resultText='").append(resultText).append('\'')
        .append('}').toString();
  }
}
