/*
 * Asks the server to reload an image for a project and resource, then posts a PictureRedoNotifier
 * to the main thread when the request succeeds. onStart calls redo, which fills a
 * PictureRedoHttpEvent, sets it to GET and sends it with an anonymous Holder. Failures are only
 * logged, and nothing outside the task hears about them.
 */
package cn.mivovia.elephantclip.ui.editing.picture.redo.task;

import app.picture.redo.task.PictureRedoNotifier;

import cn.mivovia.elephantclip.ui.editing.picture.redo.http.PictureRedoHttpEvent;

import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import wheat.lang.text.util.FormatLog;
import http.request.HttpCallback;
import http.request.HttpClient;
import app.task.ThreadPoolUtil;
import app.util.Logger;

public class PictureRedoTask extends BaseTask {
    public static final String TAG = "PictureRedoTask";

    public String projectId;

    public String resourceId;

    public PictureRedoTask(String projectId, String resourceId) {
        this.projectId=projectId;
        this.resourceId=resourceId;
    }

    private void redo() {
        PictureRedoHttpEvent event = new PictureRedoHttpEvent();
        event.setProjectId(projectId);
        event.setResourceId(resourceId);
        // The event does not set its own method, so the task sets GET here. The ids travel in the
        // query string that the event builds.
        event.setMethod("GET");
        HttpClient.getInstance().request(event, new Holder() {
            @Override
            public void onFailed(int i, String s) {
                FormatLog.log("onFailed i = ", i, " ,s=", s, TAG);
            }

            @Override
            public void onSuccess(Object o) {
                String result = (String) o;
                Logger.debug(TAG, "onSuccess result =" + result);
                ThreadPoolUtil.postMain(
                        new PictureRedoNotifier(this)
                );
            }
        });

    }

    @Override
    public void onStart() {
        try {
            // Exceptions here are only printed as a stack trace and do not go through Logger.
            redo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }

    /**
     * The request callback; the notifier reaches this task through outer.
     */
    public abstract class Holder implements HttpCallback {
        public final PictureRedoTask outer = PictureRedoTask.this;
    }
}
