/*
 * Fetches the VIP product list and relays the outcome to a single listener. onStart builds a
 * VipProductInfoHttpEvent and sends it through the HttpClient singleton. It parses a successful
 * response body into ProductData with fastjson and calls onSuccess; a null parse result or a
 * failed request calls onFailed instead. The listener given to the constructor is dereferenced
 * without a check, so it must be non-null.
 */
package cn.mivovia.elephantclip.ui.user.task;

import cn.mivovia.elephantclip.http.CheckLoginHttpRequestCallback;
import cn.mivovia.elephantclip.ui.user.bean.ProductData;
import cn.mivovia.elephantclip.ui.user.callback.IQueryProductListener;
import cn.mivovia.elephantclip.ui.user.http.VipProductInfoHttpEvent;

import com.alibaba.fastjson.JSON;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import wheat.lang.text.util.FormatLog;
import http.request.HttpClient;
import app.util.Logger;

public class QueryVipProductTask extends BaseTask {
    public static final String TAG = "QueryVipProductTask";
    /**
     * Read only when the response arrives, so assigning a new listener before then redirects the
     * result.
     */
    public IQueryProductListener mProductListener;

    public QueryVipProductTask(IQueryProductListener mProductListener) {
        this.mProductListener = mProductListener;
    }

    @Override
    public void onStart() {
        VipProductInfoHttpEvent event = new VipProductInfoHttpEvent();
        HttpClient.getInstance().request(event, new CheckLoginHttpRequestCallback() {
            @Override
            public void onResponseSuccess(Object o) {
                // Assumes the client delivers the body as a String; any other type throws
                // ClassCastException.
                String result = (String) o;
                Logger.debug(TAG, "onSuccess result = " + result);
                ProductData productData = JSON.parseObject(result, ProductData.class);
                if (productData == null) {
                    Logger.error(TAG, "onSuccess productData is null");
                    // The message is null here, so listeners must accept a null failure text.
                    mProductListener.onFailed(null);
                } else {
                    mProductListener.onSuccess(productData);
                }
            }

            @Override
            public void onFailed(int i, String s) {
                FormatLog.log("onFailed i = ", i, " ,s = ", s, TAG);
                mProductListener.onFailed(s);
            }
        });
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }
}
