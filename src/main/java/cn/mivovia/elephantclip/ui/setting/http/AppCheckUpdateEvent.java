/*
 * Describes the version check request as the API base address plus the version path;
 * AppCheckUpdateTask sets it to GET before sending.
 */
package cn.mivovia.elephantclip.ui.setting.http;

import cn.mivovia.elephantclip.http.APIStore;

import http.request.HttpEvent;

public class AppCheckUpdateEvent extends HttpEvent {
    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    @Override
    public String getServiceUrl() {
        return "rmmark-api/api/app/version";
    }
}
