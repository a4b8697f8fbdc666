/*
 * Describes the sign-in request: the URL is APIStore.BASE_URL plus the login path, and the body is
 * a one-key JSON object built from code.
 */
package cn.mivovia.elephantclip.ui.session.http;

import cn.mivovia.elephantclip.http.APIStore;

import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.ability.component.http.ParamPlace;

import http.request.HttpEvent;
import http.request.RequestParam;

import java.util.HashMap;

/**
 * 登录: POST with the third-party authorization code as a JSON body {"code"}.
 */
public class SignInHttpEvent extends HttpEvent {

    /**
     * 第三方授权码
     */
    public String code;

    public SignInHttpEvent(String code) {
        this.code = code;
    }

    private String getParam() {
        HashMap<String, Object> map = new HashMap<>(1);
        map.put("code", code);
        return PayResultActivity.Utils.toJson(map);
    }

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    @Override
    public String getServiceUrl() {
        return "rmmark-api/api/user/login";
    }

    /**
     * The RequestParam annotations say where each getter's value goes: this one goes to a header,
     * getPostData goes to the JSON body.
     */
    @RequestParam(paramName = "Content-Type", paramPlace = ParamPlace.HEADER)
    public String getContentType() {
        return "application/json;charset=UTF-8";
    }

    /**
     * The body is rebuilt from the current code field on each call, so a change to code before the
     * request is sent changes the body too.
     */
    @RequestParam(paramName = "postData", paramPlace = ParamPlace.BODY_JSON)
    public String getPostData() {
        return getParam();
    }
}
