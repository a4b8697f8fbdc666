/*
 * Describes the request that asks the pay service for Alipay or WeChat order parameters. The same
 * PayBodyBean drives both the path chosen in getServiceUrl and the JSON body, so setParams must
 * run before the HTTP layer reads either.
 */
package cn.mivovia.elephantclip.ui.pay.http;

import cn.mivovia.elephantclip.http.APIStore;
import cn.mivovia.elephantclip.ui.pay.bean.PayBodyBean;
import cn.mivovia.elephantclip.ui.pay.bean.PayType;

import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.ability.component.http.ParamPlace;

import http.request.RequestParam;
import http.request.HttpEvent;

import java.util.HashMap;

/**
 * 该接口提供支付宝/微信的支付前期准备
 */
public class PayPrepareHttpEvent extends HttpEvent {

    public PayBodyBean mPayBodyBean;

    /***
     * 返回请求的基础地址
     */
    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    /***
     * 返回微信支付的接口名称，如果是支付宝则返回支付宝的接口路径，默认是微信支付的“pay-service/api/pay/app/wx”
     */
    @Override
    public String getServiceUrl() {
        // Any payType other than ALI_PAY takes the WeChat path, including null and AI_COINS_PAY; a
        // null mPayBodyBean throws here.
        if(mPayBodyBean.payType == PayType.ALI_PAY){
            //支付宝支付
            return "pay-service/api/pay/app/alipay";
        }else {
            return "pay-service/api/pay/app/wx";
        }
    }

    public void setParams(PayBodyBean payBodyBean){
        mPayBodyBean = payBodyBean;
    }



    /**
     * Sends both productId and totalAmount; with an untouched PayBodyBean both values are "0", and
     * no amount is computed on the client.
     */
    private String getParam(){
        HashMap<String,String> paramMap = new HashMap<>();
        paramMap.put("productId",mPayBodyBean.productId);
        paramMap.put("totalAmount",mPayBodyBean.totalAmount);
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

}
