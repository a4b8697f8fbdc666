/*
 * Poll request for a subtitle extraction task's progress. The task id is appended as an id query
 * parameter without encoding; an unset id gives the literal text null, as in
 * extractSubtitles?id=null.
 */
package cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.http;

import cn.mivovia.elephantclip.http.APIStore;

import http.request.HttpEvent;

/**
 * 获取提取字幕结果
 */
public class GetExactSutitleResultHttpEvent extends HttpEvent {
    public String mTaskId;

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    @Override
    public String getServiceUrl() {
        return "rmmark-api/api/progress/extractSubtitles" + getParams();
    }

    private String getParams() {
        String param = "?id=" + getmTaskId();
        return param;
    }

    public String getmTaskId() {
        return mTaskId;
    }

    public void setmTaskId(String mTaskId) {
        this.mTaskId = mTaskId;
    }

}
