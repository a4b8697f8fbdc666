/*
 * Request that asks the compose service for a job's progress, with the job id carried in the query
 * string.
 */
package cn.mivovia.elephantclip.ui.editing.video.compose.http;

import cn.mivovia.elephantclip.http.APIStore;

import http.request.HttpEvent;

public class GetVideoComposeResultHttpEvent extends HttpEvent {

    public String mTaskId;

    @Override
    public String getServiceUrl() {
        return "rmmark-api/api/progress/compositeVideo" + getParams();
    }

    private String getParams() {
        // With id "abc" the path becomes "rmmark-api/api/progress/compositeVideo?id=abc"; the id
        // is appended unencoded, and a null id turns into the text "null".
        StringBuilder stringBuilder = new StringBuilder("?");
        stringBuilder.append("id=");
        stringBuilder.append(getmTaskId());
        return stringBuilder.toString();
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
