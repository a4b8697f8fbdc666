/*
 * Order input: payType picks the payment route, while productId and totalAmount are sent as
 * strings that default to "0".
 */
package cn.mivovia.elephantclip.ui.pay.bean;

import java.io.Serializable;

public class PayBodyBean implements Serializable {
    public String productId = "0";
    public PayType payType;
    /**
     * 订单总金额
     */
    public String totalAmount = "0";
}
