/*
 * Callback through which QueryVipProductTask reports a parsed product list or a failure message.
 */
package cn.mivovia.elephantclip.ui.user.callback;

import cn.mivovia.elephantclip.ui.user.bean.ProductData;

import net.melvovel.proxy.BaseCallback;

public interface IQueryProductListener extends BaseCallback {

    void onSuccess(ProductData productData);
    void onFailed(String message);
}
