/*
 * Builds a request that deletes one project, identified by its id and type. The annotated
 * getDeleteData supplies the JSON body through getParams, which reads both fields at call time, so
 * both fields must be set before the body is produced.
 */
package cn.mivovia.elephantclip.ui.works.http;

import cn.mivovia.elephantclip.http.APIStore;

import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.ability.component.http.ParamPlace;

import http.request.HttpEvent;
import http.request.RequestParam;

import java.util.HashMap;

public class DeleteWorksHttpEvent extends HttpEvent {
    public String projectId;
    public String type;

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    @Override
    public String getServiceUrl() {
        return "project-service/api/project";
    }

    @RequestParam(paramName = "deleteData", paramPlace = ParamPlace.BODY_JSON)
    public String getDeleteData() {
        return getParams();
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /// 格式化数据
    public String getParams() {
        // Produces a flat object with keys projectId and type; for example, id "p1" and type "A"
        // give {"projectId":"p1","type":"A"}, though the key order may vary because a HashMap is
        // used.
        HashMap params = new HashMap();
        params.put("projectId", getProjectId());
        params.put("type", getType());
        return PayResultActivity.Utils.toJson(params);
    }
}
