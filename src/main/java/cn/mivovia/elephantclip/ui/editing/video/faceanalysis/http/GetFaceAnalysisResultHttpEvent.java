/*
 * Request that polls face analysis progress for one task, adding the task id as a query parameter
 * to the service path.
 */
package cn.mivovia.elephantclip.ui.editing.video.faceanalysis.http;

import cn.mivovia.elephantclip.http.APIStore;

import http.request.HttpEvent;

public class GetFaceAnalysisResultHttpEvent extends HttpEvent {

    public String mTaskId;

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    @Override
    public String getServiceUrl() {
        return "rmmark-api/api/progress/faceRecognition" + getParams();
    }

    private String getParams() {
        // The id is concatenated as it stands, so a task id that was never set produces
        // "?id=null".
        return "?id=" + getTaskId();
    }

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String mTaskId) {
        this.mTaskId = mTaskId;
    }
}
