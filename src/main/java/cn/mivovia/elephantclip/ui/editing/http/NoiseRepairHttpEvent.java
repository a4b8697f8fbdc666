/*
 * Describes a JSON-body request to the denoising endpoint under APIStore.BASE_URL that identifies
 * the work by projectId and, when present, by resourceId. getParam builds the body, and
 * PayResultActivity.Utils.toJson serializes it. The Content-Type header is declared through an
 * annotated getter.
 */
package cn.mivovia.elephantclip.ui.editing.http;

import cn.mivovia.elephantclip.http.APIStore;

import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.ability.component.http.ParamPlace;

import http.request.HttpEvent;
import http.request.RequestParam;

import app.util.CommonUtil;

import java.util.HashMap;

public class NoiseRepairHttpEvent extends HttpEvent {

    public String resourceId;
    public String projectId;

    public NoiseRepairHttpEvent(String resourceId, String projectId) {
        this.resourceId = resourceId;
        this.projectId = projectId;
    }

    private String getParam() {
        HashMap<String, String> param = new HashMap<>();
        // resourceId is left out of the map when empty, while projectId is always put, even if
        // empty or null.
        if (CommonUtil.isNotEmpty(resourceId)) {
            param.put("resourceId", resourceId);
        }
        param.put("projectId", projectId);
        return PayResultActivity.Utils.toJson(param);
    }

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    /**
     * The annotation sends this return value as the JSON body under the parameter name postData.
     */
    @RequestParam(paramName = "postData", paramPlace = ParamPlace.BODY_JSON)
    public String getPostData() {
        return getParam();
    }

    @RequestParam(paramName = "Content-Type", paramPlace = ParamPlace.HEADER)
    public String getContentType() {
        return "application/json;charset=UTF-8";
    }

    @Override
    public String getServiceUrl() {
        return "rmmark-api/api/denoising/";
    }
}
