/*
 * Progress query for one removal job. The job id is appended as ?id=, so id 42 gives
 * rmmark-api/api/progress/removeSubtitles?id=42, and a null id gives id=null.
 */
package cn.mivovia.elephantclip.ui.editing.video.removesubtitle.http;

import cn.mivovia.elephantclip.http.APIStore;

import http.request.HttpEvent;

public class VideoRemoveSubtitleProgressHttpEvent extends HttpEvent {

    public String id;

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    @Override
    public String getServiceUrl() {
        return "rmmark-api/api/progress/removeSubtitles" + getParam();
    }

    private String getParam() {
        return "?id=" + getId();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
