/*
 * Describes the request that reloads an image. It joins APIStore.BASE_URL with a fixed reload path
 * and a query string built from projectId and resourceId.
 */
package cn.mivovia.elephantclip.ui.editing.picture.redo.http;

import cn.mivovia.elephantclip.http.APIStore;

import wheat.lang.text.util.FormatLog;
import http.request.HttpEvent;

public class PictureRedoHttpEvent extends HttpEvent {

    public String projectId;
    public String resourceId;

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    @Override
    public String getServiceUrl() {
        // For example, projectId p1 and resourceId r2 give
        // rmmark-api/api/rmmark/image/reload?projectId=p1&resourceId=r2, with the values appended
        // as given.
        return "rmmark-api/api/rmmark/image/reload" + getParams();
    }

    private String getParams() {
        return FormatLog.newBuilder("?projectId=").append(getProjectId()).append("&resourceId=").append(getResourceId()).toString();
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
}
