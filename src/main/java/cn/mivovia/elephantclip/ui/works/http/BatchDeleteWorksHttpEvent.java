/*
 * Builds one request that deletes several projects at once. The caller sets a list of
 * WorksDeleteBean entries. The request framework reads the annotated getDeleteData for the JSON
 * body, and getDeleteData takes that body from getParams, which serializes the list.
 */
package cn.mivovia.elephantclip.ui.works.http;

import cn.mivovia.elephantclip.http.APIStore;
import cn.mivovia.elephantclip.ui.works.bean.WorksDeleteBean;

import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.ability.component.http.ParamPlace;

import http.request.HttpEvent;
import http.request.RequestParam;

import java.util.HashMap;
import java.util.List;

public class BatchDeleteWorksHttpEvent extends HttpEvent {

    public List<WorksDeleteBean> deleteProjectsModel;

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    @Override
    public String getServiceUrl() {
        return "project-service/api/delete/projects";
    }

    /**
     * The body is rebuilt from the current list on every call and is never cached, so the list
     * must be set before the request is built.
     */
    @RequestParam(paramName = "deleteProjectsModel", paramPlace = ParamPlace.BODY_JSON)
    public String getDeleteData() {
        return getParams();
    }

    public List<WorksDeleteBean> getDeleteProjectsModel() {
        return deleteProjectsModel;
    }

    public void setDeleteProjectsModel(List<WorksDeleteBean> deleteProjectsModel) {
        this.deleteProjectsModel = deleteProjectsModel;
    }

    /// 格式化数据
    public String getParams() {
        // Wraps the list under the key deleteProjectsModel, so two items become
        // {"deleteProjectsModel":[{...},{...}]}; if the list was never set, null is stored as the
        // value.
        HashMap params = new HashMap();
        params.put("deleteProjectsModel", getDeleteProjectsModel());
        return PayResultActivity.Utils.toJson(params);
    }
}
