package cn.mivovia.elephantclip.ui.session.http;

import cn.mivovia.elephantclip.http.APIStore;

import com.calnolor.wheat.ability.component.http.ParamPlace;

import http.request.HttpEvent;
import http.request.RequestParam;

/**
 * 退出登录: POST with an empty JSON body; the user is named by the request headers.
 */
public class SignOutHttpEvent extends HttpEvent {

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    @Override
    public String getServiceUrl() {
        // No leading slash: BASE_URL always ends with "/", so the URL is BASE_URL +
        // "rmmark-api/api/user/logout".
        return "rmmark-api/api/user/logout";
    }

    /**
     * Always "{}"; the body only makes the request a POST.
     */
    @RequestParam(paramName = "postData", paramPlace = ParamPlace.BODY_JSON)
    public String getPostData() {
        return "{}";
    }
}
