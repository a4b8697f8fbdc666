/*
 * PayTask routes AI_COINS_PAY to coins, ALI_PAY to Alipay, and everything else, null included, to
 * WeChat.
 */
package cn.mivovia.elephantclip.ui.pay.bean;

/**
 * 支付方式
 */
public enum PayType {
    WEChAT_PAY,
    ALI_PAY,
    AI_COINS_PAY;

    private PayType() {
    }
}
