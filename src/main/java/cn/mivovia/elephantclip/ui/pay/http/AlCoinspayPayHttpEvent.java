/*
 * Describes the coin-payment request to the pay service under APIStore.BASE_URL, with a JSON
 * content-type header and a JSON body holding only productId. setParams must be called before the
 * request is built, since getParam reads mPayBodyBean without a null check.
 */
package cn.mivovia.elephantclip.ui.pay.http;

import cn.mivovia.elephantclip.http.APIStore;
import cn.mivovia.elephantclip.ui.pay.bean.PayBodyBean;

import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.ability.component.http.ParamPlace;

import http.request.RequestParam;
import http.request.HttpEvent;

import java.util.HashMap;

public class AlCoinspayPayHttpEvent extends HttpEvent {

    public PayBodyBean mPayBodyBean;
    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    @Override
    public String getServiceUrl() {
        return "pay-service/api/user/vip/aipay";
    }

    /**
     * Builds a one-entry map from productId alone; totalAmount and payType are not sent on this
     * route.
     */
    public String getParam(){
        HashMap<String,String> paramMap = new HashMap<>();
        paramMap.put("productId",mPayBodyBean.productId);
        return PayResultActivity.Utils.toJson(paramMap);
    }
    @RequestParam(paramName = "Content-Type", paramPlace = ParamPlace.HEADER)
    public String getContentType() {
        return "application/json;charset=UTF-8";
    }

    @RequestParam(paramName = "postData", paramPlace = ParamPlace.BODY_JSON)
    public String getPostData(){
        return getParam();
    }

    public void setParams(PayBodyBean payBodyBean){
        mPayBodyBean = payBodyBean;
    }
}
