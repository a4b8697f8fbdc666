/*
 * Describes the VIP product-info request as a base URL, a service path and one header, which
 * QueryVipProductTask passes to HttpClient.
 */
package cn.mivovia.elephantclip.ui.user.http;

import cn.mivovia.elephantclip.http.APIStore;

import com.calnolor.wheat.ability.component.http.ParamPlace;

import http.request.HttpEvent;
import http.request.RequestParam;

public class VipProductInfoHttpEvent extends HttpEvent {

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    @Override
    public String getServiceUrl() {
        return "pay-service/api/vipInfo";
    }

    /**
     * The annotation sends this return value as a header named Content-Type.
     */
    @RequestParam(paramName = "Content-Type", paramPlace = ParamPlace.HEADER)
    public String getContentType() {
        return "application/json;charset=UTF-8";
    }
}
