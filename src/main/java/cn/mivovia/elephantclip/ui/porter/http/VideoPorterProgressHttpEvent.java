/*
 * Describes the request that polls extraction progress. The resource id is appended to the service
 * URL as a query parameter, so it must be set before the event is sent. The polling task sets the
 * method to GET.
 */
package cn.mivovia.elephantclip.ui.porter.http;

import cn.mivovia.elephantclip.http.APIStore;

import http.request.HttpEvent;

/**
 * 视频搬运HTTP事件，获取进度及最终解析成功后的视频信息
 *
 */
public class VideoPorterProgressHttpEvent extends HttpEvent {

    public String resourceId;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    private String getParam() {
        // With no id set, string concatenation puts the text null into the query.
        return "?resourceId=" + getResourceId();
    }

    @Override
    public String getServiceUrl() {
        return "upload-file-service/api/extract/progress" + getParam();
    }

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

}
