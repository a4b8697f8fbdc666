/*
 * Sends the request that starts a composition and reports whether the server took it. onStart
 * fills a StartVideoComposeHttpEvent from the fields given to the constructor and sends it through
 * a CheckLoginHttpRequestCallback. A reply is accepted only if it is non-empty, parses to a JSON
 * object, has a data object and carries a non-empty id. Then the listener gets the id and a
 * progress time. Every other path, including an HTTP failure, calls onVideoComposeFailed once. The
 * single exception is the early return in onStart, which tells no one.
 */
package cn.mivovia.elephantclip.ui.editing.video.compose.task;


import cn.mivovia.elephantclip.http.CheckLoginHttpRequestCallback;
import cn.mivovia.elephantclip.ui.editing.video.compose.bean.Interval;
import cn.mivovia.elephantclip.ui.editing.video.compose.callback.IVideoComposeListener;
import cn.mivovia.elephantclip.ui.editing.video.compose.http.StartVideoComposeHttpEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import app.util.Logger;
import app.util.CommonUtil;
import http.request.HttpClient;

import java.util.List;

public class VideoComposeStartTask extends BaseTask {

    public IVideoComposeListener listener;

    public String projectId;

    public String resourceId;

    public List<Interval> clips;

    public static final String TAG = "VideoComposeStartTask";

    public VideoComposeStartTask(IVideoComposeListener listener, String projectId, String resourceId, List<Interval> clips) {
        this.listener = listener;
        this.projectId = projectId;
        this.resourceId = resourceId;
        this.clips = clips;
    }

    @Override
    public void onStart() {
        // Without a listener or with no clips, no request is sent and no callback fires.
        if (listener == null || PayResultActivity.Utils.isEmpty(clips)) {
            Logger.warn(getTaskTag(), "video edit data is null");
            return;
        }
        StartVideoComposeHttpEvent mHttpEvent = new StartVideoComposeHttpEvent();
        mHttpEvent.setResourceId(resourceId);
        mHttpEvent.setProjectId(projectId);
        mHttpEvent.setClips(clips);
        HttpClient.getInstance().request(mHttpEvent, new CheckLoginHttpRequestCallback() {
            @Override
            public void onFailed(int errorCode, String errorData) {
                Logger.info(getTaskTag(), "http onFailed");
                listener.onVideoComposeFailed();
            }

            @Override
            public void onResponseSuccess(Object o) {
                String s = (String) o;
                Logger.info(getTaskTag(), "http onSuccess");
                if (CommonUtil.isEmpty(s)) {
                    Logger.warn(getTaskTag(), "http onSuccess response is empty");
                    listener.onVideoComposeFailed();
                    return;
                }
                JSONObject responseJson = JSON.parseObject(s);
                if (responseJson == null) {
                    Logger.warn(getTaskTag(), "http onSuccess response bean is null");
                    listener.onVideoComposeFailed();
                    return;
                }

                // The job fields sit under data, not at the top level of the reply.
                JSONObject dataJson = CommonUtil.getJSONObject(responseJson, "data");
                if (dataJson == null) {
                    Logger.warn(getTaskTag(), "http onSuccess data bean is null");
                    listener.onVideoComposeFailed();
                    return;
                }

                String id = dataJson.getString("id");
                // progressTime defaults to 2 when the field is missing or not a number; it is read
                // before the id check but used only once the id is known to be present.
                int progressTime = PayResultActivity.Utils.parseInt(dataJson.getString("progressTime"), 2);

                if (CommonUtil.isEmpty(id)) {
                    Logger.warn(getTaskTag(), "http onSuccess response id is empty");
                    listener.onVideoComposeFailed();
                    return;
                }
                // Sole success path; the listener gets the server's job id together with the
                // progress time.
                listener.onVideoComposeStart(progressTime, id);
            }
        });
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }
}
