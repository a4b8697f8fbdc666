/*
 * Status query for one removal job: the id set through setmTaskId is appended as an id query
 * parameter to the service path, which is resolved against APIStore.BASE_URL.
 */
package cn.mivovia.elephantclip.ui.editing.video.dewatermark.http;

import cn.mivovia.elephantclip.http.APIStore;

import http.request.HttpEvent;

/**
 * 水印移除，查询，事件
 */
public class GetDeWatermarkResultHttpEvent extends HttpEvent {

    public String mTaskId;

    /**
     * The id is appended without encoding, and a null id becomes the text null in the query.
     */
    private String getParams(){
        return "?id=" + getmTaskId();
    }

    @Override
    public String getServiceUrl() {
        return "rmmark-api/api/rmmark/info" + getParams();
    }

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    public String getmTaskId() {
        return mTaskId;
    }

    public void setmTaskId(String mTaskId) {
        this.mTaskId = mTaskId;
    }
}
