/*
 * Registers Alipay and WeChat provider classes under string keys with AuthorizeSDK, PaymentSDK and
 * ShareSDK. useWechat passes its app id to its authorization and share registrations, while
 * useAlipay registers only authorization and payment.
 */
package com.calnolor.thirdpart;

import com.calnolor.thirdpart.platforms.alipay.AliAuth;
import com.calnolor.thirdpart.platforms.alipay.AliPayment;
import com.calnolor.thirdpart.platforms.wechat.WXAuth;
import com.calnolor.thirdpart.platforms.wechat.WXPayment;
import com.calnolor.thirdpart.platforms.wechat.WXShare;

/**
 * 配置第三方平台支持
 *
 */

public class PlatformConfig {
	/**
	 * Register Alipay provider and use authorization and payment.
	 */
	public static void useAlipay() {
		AuthorizeSDK.register("Alipay", "", AliAuth.class);
		PaymentSDK.register("alipay", AliPayment.class);
	}

	/**
	 * Register WeChat provider and use authorization, payment and share.
	 */
	public static void useWechat(String app_id) {
		AuthorizeSDK.register("weixin", app_id, WXAuth.class);
		PaymentSDK.register("wxpay", WXPayment.class);
		// The three share keys map to the same WXShare class and app id, so they differ only by
		// the key given to ShareSDK.
		ShareSDK.register("wxsession", app_id, WXShare.class);
		ShareSDK.register("wxtimeline", app_id, WXShare.class);
		ShareSDK.register("wxfavorite", app_id, WXShare.class);
	}
}
