package cn.mivovia.elephantclip.ui.session.http;

import cn.mivovia.elephantclip.http.APIStore;

import http.request.HttpEvent;

/**
 * 游客登录: GET with the device id in the query string (the request has no body).
 */
public class VisitorSignInHttpEvent extends HttpEvent {

    public String deviceId;

    public VisitorSignInHttpEvent(String deviceId) {
        this.deviceId = deviceId;
    }

    private String getParams() {
        // deviceId is appended unencoded, so a null becomes the text "null" in the query.
        return "?deviceId=" + deviceId;
    }

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    @Override
    public String getServiceUrl() {
        // The query is carried in the service path. For example, deviceId "abc" gives
        // "rmmark-api/api/user/visitor/login?deviceId=abc".
        return "rmmark-api/api/user/visitor/login" + getParams();
    }
}
