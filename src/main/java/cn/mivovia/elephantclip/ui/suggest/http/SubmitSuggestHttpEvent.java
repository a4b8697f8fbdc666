/*
 * Describes the feedback HTTP request: the endpoint path joined with APIStore.BASE_URL, a JSON
 * Content-Type header, and a JSON body built from content. setContent must be called before the
 * request is sent, because getPostData reads the field at that time and wraps it under the key
 * desc.
 */
package cn.mivovia.elephantclip.ui.suggest.http;

import cn.mivovia.elephantclip.http.APIStore;

import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.ability.component.http.ParamPlace;

import http.request.HttpEvent;
import http.request.RequestParam;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈http消息体
 */

public class SubmitSuggestHttpEvent extends HttpEvent {

    /**
     * 意见内容
     */
    public String content;

    /**
     * 取参数
     */
    private String getParam(){
        Map<String, Object> params = new HashMap<>();
        params.put("desc", getContent());
        // The map holds the single key desc, so content "good app" becomes a one-field object with
        // desc set to "good app". The map is rebuilt on every call, so the latest setContent value
        // is always used.
        return PayResultActivity.Utils.toJson(params);
    }

    @Override
    public String getServiceUrl(){
        return "rmmark-api/api/feedback";
    }

    @Override
    public String getBaseUrl(){
        return APIStore.BASE_URL;
    }
    /**
     * 意见内容
     */
    public String getContent() {
        return content;
    }

    /**
     * 请求参数
     */
    @RequestParam(paramName = "postData", paramPlace = ParamPlace.BODY_JSON)
    public String getPostData() {
        return getParam();
    }

    /**
     * 设置意见内容
     *
     * @param content
     */
    public void setContent(String content) {
        this.content = content;
    }

    @RequestParam(paramName = "Content-Type", paramPlace = ParamPlace.HEADER)
    public String getContentType() {
        return "application/json;charset=UTF-8";
    }
}
