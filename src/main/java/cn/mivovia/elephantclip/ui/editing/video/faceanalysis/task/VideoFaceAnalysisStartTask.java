/*
 * Submits the video for face analysis and hands the resulting task id to the callback. It sends
 * the edit data's path as the resource id and its startTime as the project id, then reads "id" and
 * "progressTime" from the response's "data" object. An HTTP failure, empty body, null parse
 * result, missing data or empty id each report failure. Only a non-empty id leads to
 * onVideoFaceAnalysisStart, which the process task uses to store the id and move on to polling.
 */
package cn.mivovia.elephantclip.ui.editing.video.faceanalysis.task;


import cn.mivovia.elephantclip.http.CheckLoginHttpRequestCallback;
import cn.mivovia.elephantclip.ui.editing.video.callback.IVideoEdittingCallback;
import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.callback.IVideoFaceAnalysisCallback;
import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.http.StartFaceAnalysisHttpEvent;
import cn.mivovia.elephantclip.ui.editing.video.task.BaseVideoEditingTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayResultActivity;

import app.util.CommonUtil;
import app.util.Logger;

import http.request.HttpClient;

/**
 * Video face analysis start task
 */

public class VideoFaceAnalysisStartTask extends BaseVideoEditingTask {

    public static final String TAG = "VideoFaceAnalysisStartTask";

    /**
     * 构造器 Constructor
     *
     * @param callback callback 回调
     */
    public VideoFaceAnalysisStartTask(IVideoEdittingCallback callback) {
        super(callback);
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }

    @Override
    public void onStart() {
        // With no edit data, no request is sent and no callback fires, so the listener hears
        // neither start nor failure.
        if (mCallback == null || mCallback.getVideoEditData() == null) {

            Logger.warn(getTaskTag(), "video edit data is null");
            return;
        }

        // 开始人脸分析 Start face analysis
        StartFaceAnalysisHttpEvent httpEvent = new StartFaceAnalysisHttpEvent();
        httpEvent.setResourceId(mCallback.getVideoEditData().path);
        // startTime holds the project id stored by an earlier success, so a rerun targets the same
        // project.
        httpEvent.setProjectId(mCallback.getVideoEditData().startTime);
        HttpClient.getInstance().request(httpEvent, new CheckLoginHttpRequestCallback() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {

                Logger.info(getTaskTag(), "http onFailed");

                // 通知开始失败 Notify the start failure
                ((IVideoFaceAnalysisCallback) mCallback).onVideoFaceAnalysisFailed();
            }

            @Override
            public void onResponseSuccess(Object o) {
                String s = (String) o;

                Logger.info(getTaskTag(), "http onSuccess");

                // 返回为空，通知开始失败 Return to null,
                // notify failure to continue
                if (CommonUtil.isEmpty(s)) {

                    Logger.warn(getTaskTag(), "http onSuccess response is empty");
                    ((IVideoFaceAnalysisCallback) mCallback).onVideoFaceAnalysisFailed();
                    return;
                }

                JSONObject responseBean = JSON.parseObject(s);

                // 转换bean失败，通知开始失败 Conversion bean failed,
                // notifyand start failure
                if (responseBean == null) {

                    Logger.warn(getTaskTag(), "http onSuccess response bean is null");
                    ((IVideoFaceAnalysisCallback) mCallback).onVideoFaceAnalysisFailed();
                    return;
                }

                // The "data" object carries both the task id and the initial progress value.
                JSONObject data = CommonUtil.getJSONObject(responseBean, "data");

                // data为空，通知开始失败 Return to null,
                // notify failure to continue
                if (data == null) {

                    Logger.warn(getTaskTag(), "http onSuccess data bean is null");
                    ((IVideoFaceAnalysisCallback) mCallback).onVideoFaceAnalysisFailed();
                    return;
                }

                // 获取id Get id
                String id = data.getString("id");
                // The initial progress comes from progressTime and defaults to 5 when it is
                // missing or not a number; for example, "12" gives 12 and null gives 5.
                int progress = PayResultActivity.Utils.parseInt(data.getString("progressTime"), 5);

                // id 为空通知开始失败 Face analysis id is null, notify start failure
                if (CommonUtil.isEmpty(id)) {

                    Logger.warn(getTaskTag(), "http onSuccess response id is empty");
                    ((IVideoFaceAnalysisCallback) mCallback).onVideoFaceAnalysisFailed();
                    return;
                }

                // 通知开始 Notify start
                ((IVideoFaceAnalysisCallback) mCallback).onVideoFaceAnalysisStart(progress, id);
            }
        });
    }
}
