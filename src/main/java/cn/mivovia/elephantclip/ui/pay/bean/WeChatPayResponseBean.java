/*
 * Response body for the WeChat prepare request; PayTask requires seven non-empty fields in data
 * before paying.
 */
package cn.mivovia.elephantclip.ui.pay.bean;

import cn.mivovia.elephantclip.http.BaseHttpResponseBean;

import java.io.Serializable;

/**
 * 微信支付服务器返回信息
 */
public class WeChatPayResponseBean extends BaseHttpResponseBean implements Serializable {
    public WeChatPayResponseData data;

}
