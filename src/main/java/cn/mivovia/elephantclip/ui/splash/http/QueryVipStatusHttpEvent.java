/*
 * Builds the VIP-switch request from APIStore.BASE_URL and a service path for the system-config
 * endpoint, with the key passed as a query parameter.
 */
package cn.mivovia.elephantclip.ui.splash.http;

import cn.mivovia.elephantclip.http.APIStore;

import http.request.HttpEvent;
import wheat.lang.text.util.FormatLog;

/**
 * 查询服务器VIP开关状态.
 */

public class QueryVipStatusHttpEvent extends HttpEvent {
    
    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }
    
    @Override
    public String getServiceUrl() {
        // The resulting service path is rmmark-api/api/sys/config?key=vip_switch_status.
        StringBuilder builder = FormatLog.newBuilder("rmmark-api/api/sys/config");
        builder.append(getParams());
        return builder.toString();
    }
    
    private String getParams() {
        return "?key=vip_switch_status";
    }
}
