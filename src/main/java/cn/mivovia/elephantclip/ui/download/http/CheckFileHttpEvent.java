/*
 * Describes a request to the file-check endpoint under APIStore.BASE_URL, passing resourceId as a
 * query parameter appended to the service path.
 */
package cn.mivovia.elephantclip.ui.download.http;

import cn.mivovia.elephantclip.http.APIStore;

import http.request.HttpEvent;

public class CheckFileHttpEvent extends HttpEvent {

    public String resourceId;

    /**
     * Example: resourceId "abc" gives "?resourceId=abc", so the service path ends in
     * checkfile?resourceId=abc.
     */
    private String getParams() {
        return "?resourceId=" + getResourceId();
    }

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    public String getResourceId() {
        return resourceId;
    }


    @Override
    public String getServiceUrl() {
        return "upload-file-service/api/file/checkfile" + getParams();
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
}
