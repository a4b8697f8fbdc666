/*
 * Sends one reload request for a project, resource and task id when the task starts. A successful
 * reply is logged and an UpdateWorksRunnable is posted to the main thread. A failure is only
 * logged. onStart catches any exception thrown while the request is built or sent and prints it,
 * so the exception does not reach the caller.
 */
package cn.mivovia.elephantclip.ui.editing.video.redo.task;

import cn.mivovia.elephantclip.ui.editing.video.redo.http.VideoRedoHttpEvent;

import app.video.redo.UpdateWorksRunnable;

import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import http.request.HttpCallback;
import http.request.HttpClient;
import app.task.ThreadPoolUtil;
import app.util.Logger;

public class VideoRedoTask extends BaseTask {

    public static final String TAG = "VideoRedoTask";

    public String projectId;
    public String resourceId;
    public String taskId;

    public VideoRedoTask(String projectId, String resourceId, String taskId) {
        this.projectId = projectId;
        this.resourceId = resourceId;
        this.taskId = taskId;
    }

    private void redo() {
        VideoRedoHttpEvent httpEvent = new VideoRedoHttpEvent();
        httpEvent.setProjectId(projectId);
        httpEvent.setResourceId(resourceId);
        httpEvent.setId(taskId);
        // All three ids travel in the URL query built by VideoRedoHttpEvent, so the request needs
        // no body.
        httpEvent.setMethod("GET");
        HttpClient.getInstance().request(httpEvent, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                // The cast assumes the client delivers the reply body as a String; any other type
                // would throw ClassCastException inside the callback.
                Logger.debug(TAG, "onSuccess result =" + (String) o);
                // Inside the anonymous callback, this is the HttpCallback object rather than the
                // task, so that callback is what UpdateWorksRunnable receives.
                ThreadPoolUtil.postMain(new UpdateWorksRunnable(this));
            }

            @Override
            public void onFailed(int i, String s) {
                Logger.debug(TAG,"onFailed i = "+i + " ,s="+s);
            }
        });
    }

    @Override
    public void onStart() {
        try {
            redo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }
}
