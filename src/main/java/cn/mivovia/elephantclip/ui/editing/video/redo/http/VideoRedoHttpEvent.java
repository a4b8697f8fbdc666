/*
 * Describes the request that asks the server to reload a video for one project, resource and id.
 * The base URL comes from APIStore. getServiceUrl appends a query string that is rebuilt from the
 * current field values on every call, so the setters must run before the request is sent.
 */
package cn.mivovia.elephantclip.ui.editing.video.redo.http;

import cn.mivovia.elephantclip.http.APIStore;

import http.request.HttpEvent;

public class VideoRedoHttpEvent extends HttpEvent {

    public String projectId;
    public String resourceId;
    public String id;

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    @Override
    public String getServiceUrl() {
        return "rmmark-api/api/rmmark/video/reload" + getParams();
    }

    /**
     * Joins the three values with no escaping, so a null field becomes the literal text null; for
     * example projectId p1, resourceId r2 and id 7 give ?projectId=p1&resourceId=r2&id=7.
     */
    private String getParams() {
        return "?" + "projectId=" + getProjectId()
                + "&resourceId=" + getResourceId()
                + "&id=" + getId();
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
