/*
 * Request that starts face analysis by posting resourceId and projectId as a JSON body with a JSON
 * content-type header. The RequestParam annotations mark getPostData as the body and
 * getContentType as a header. getPostData rebuilds the JSON from both fields on every call, so the
 * setters must be called before the request is sent.
 */
package cn.mivovia.elephantclip.ui.editing.video.faceanalysis.http;

import cn.mivovia.elephantclip.http.APIStore;

import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.ability.component.http.ParamPlace;

import http.request.HttpEvent;
import http.request.RequestParam;
import app.util.CommonUtil;

import java.util.HashMap;

public class StartFaceAnalysisHttpEvent extends HttpEvent {

    public String resourceId;
    public String projectId;

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    @Override
    public String getServiceUrl() {
        return "rmmark-api/api/faceRecognition";
    }

    @RequestParam(paramName = "postData", paramPlace = ParamPlace.BODY_JSON)
    public String getPostData() {
        return getParam();
    }


    /**
     * Builds a two-key map and serializes it, so the body always carries both resourceId and
     * projectId.
     */
    private String getParam() {
        HashMap<String, String> map = new HashMap<>();
        map.put("resourceId", getResourceId());
        // 没有projectId时用resourceId代替
        if (CommonUtil.isNotEmpty(getProjectId())) {
            map.put("projectId", getProjectId());
        } else {
            map.put("projectId", getResourceId());
        }
        return PayResultActivity.Utils.toJson(map);
    }

    public String getProjectId() {
        return projectId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @RequestParam(paramName = "Content-Type", paramPlace = ParamPlace.HEADER)
    public String getContentType() {
        return "application/json;charset=UTF-8";
    }
}
