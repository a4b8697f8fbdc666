/*
 * Order details returned by the server; PayTask reads only orderInfo.
 */
package cn.mivovia.elephantclip.ui.pay.bean;

import java.io.Serializable;

public class AliPayResponseData implements Serializable {

    public double totalAmount;
    public String orderInfo;
    public String outTradeNo;

}
