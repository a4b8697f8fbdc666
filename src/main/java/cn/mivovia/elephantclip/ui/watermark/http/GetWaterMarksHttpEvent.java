/*
 * Describes a request for watermark info. It joins the shared base URL with a fixed service path
 * and adds no parameters of its own.
 */
package cn.mivovia.elephantclip.ui.watermark.http;

import cn.mivovia.elephantclip.http.APIStore;

import http.request.HttpEvent;

public class GetWaterMarksHttpEvent extends HttpEvent {

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    @Override
    public String getServiceUrl() {
        String apiUrl;
        apiUrl = "rmmark-api/api/watermark/info";
        return apiUrl;
    }
}
