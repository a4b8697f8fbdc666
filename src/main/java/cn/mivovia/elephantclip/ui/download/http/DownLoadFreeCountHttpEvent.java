/*
 * Describes a request to the file-count endpoint under APIStore.BASE_URL whose JSON body is the
 * empty object from getParams.
 */
package cn.mivovia.elephantclip.ui.download.http;

import cn.mivovia.elephantclip.http.APIStore;

import com.calnolor.wheat.ability.component.http.ParamPlace;

import http.request.HttpEvent;
import http.request.RequestParam;

public class DownLoadFreeCountHttpEvent extends HttpEvent {

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    /**
     * The annotation marks this return value as the JSON body parameter named deleteData.
     */
    @RequestParam(paramName = "deleteData", paramPlace = ParamPlace.BODY_JSON)
    public String getParams() {
        return "{}";
    }

    @Override
    public String getServiceUrl() {
        return "upload-file-service/api/file/count";
    }
}
