/*
 * Response body for the Alipay prepare and coin-payment requests; data carries the order details.
 */
package cn.mivovia.elephantclip.ui.pay.bean;

import cn.mivovia.elephantclip.http.BaseHttpResponseBean;

import java.io.Serializable;

/**
 * 支付宝同步反回信息
 */
public class AliPayResponseBean extends BaseHttpResponseBean implements Serializable {
    public AliPayResponseData data;
}
