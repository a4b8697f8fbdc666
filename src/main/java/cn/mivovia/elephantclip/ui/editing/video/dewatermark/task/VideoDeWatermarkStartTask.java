/*
 * Sends the request that starts watermark removal for the current video and reports the outcome
 * through the callback. onStart reads the path and startTime from the callback's edit data. It
 * adds the selection held in the shared WatermarkCache singleton according to the type, then hands
 * the event to HttpClient. Both response paths clear and null the cache's locations and bitmaps.
 * Then they either report failure or pass the server's task id and progressTime to
 * onVideoDeWatermarkStart.
 */
package cn.mivovia.elephantclip.ui.editing.video.dewatermark.task;


import cn.mivovia.elephantclip.http.CheckLoginHttpRequestCallback;
import cn.mivovia.elephantclip.ui.editing.contants.VideoDeWatermarkType;
import cn.mivovia.elephantclip.ui.editing.video.dewatermark.callback.IVideoDeWatermarkCallback;
import cn.mivovia.elephantclip.ui.editing.video.dewatermark.http.StartDeWatermarkHttpEvent;
import app.ui.video.edit.watermark.model.WatermarkCache;
import cn.mivovia.elephantclip.ui.editing.video.task.BaseVideoEditingTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayResultActivity;
import http.request.HttpClient;
import app.util.CommonUtil;
import app.util.Logger;

/**
 * 去除水印开始 Task
 */
public class VideoDeWatermarkStartTask extends BaseVideoEditingTask {
    public static final String TAG = "VideoDeWatermarkTask";
    /**
     * Supplies both the type and rmType values sent to the server, and decides which cached
     * selection, if any, goes into the request.
     */
    public VideoDeWatermarkType type;

    public VideoDeWatermarkStartTask(IVideoDeWatermarkCallback callback, VideoDeWatermarkType type) {
        super(callback);
        this.type = type;
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }

    @Override
    public void onStart() {
        // Without a callback or edit data there is nothing to send, so the method returns without
        // notifying anyone.
        final IVideoDeWatermarkCallback task = (IVideoDeWatermarkCallback) mCallback;
        if (task == null
                || task.getVideoEditData() == null) {
            Logger.warn(getTaskTag(), "video edit data is null");
            return;
        }

        StartDeWatermarkHttpEvent event = new StartDeWatermarkHttpEvent();
        event.setmFileCode(task.getVideoEditData().path);
        // The edit data's startTime is sent as the project id.
        event.setmProjectId(task.getVideoEditData().startTime);
        event.setmType(type.type);
        event.setmRmType(type.rmType);

        // Locations are attached only for the Position type and bitmaps only for the Mask type; a
        // cached list that fails PayResultActivity.Utils.isNotEmpty leaves that field unset.
        if(type == VideoDeWatermarkType.Position && PayResultActivity.Utils.isNotEmpty(WatermarkCache.instance.locations)){
            event.setmLocations(WatermarkCache.instance.locations);
        }

        if(type == VideoDeWatermarkType.Mask && PayResultActivity.Utils.isNotEmpty(WatermarkCache.instance.bitmaps)){
            event.setmMarkBitMaps(WatermarkCache.instance.bitmaps);
        }

        HttpClient.getInstance().request(event, new CheckLoginHttpRequestCallback() {
            @Override
            public void onResponseSuccess(Object o) {
                String s = (String) o;
                Logger.debug(getTaskTag(), "http onSuccess");
                WatermarkCache model = WatermarkCache.instance;
                // The cached selection is released before the response is examined, so every
                // outcome, including a response later judged bad, leaves the cache with null
                // lists.
                PayResultActivity.Utils.clear(model.locations);
                PayResultActivity.Utils.clear(model.bitmaps);
                model.locations = null;
                model.bitmaps = null;

                // Each check below (empty body, null parse result, missing data, empty id) ends in
                // onVideoDeWatermarkFailed; only a body such as
                // {"data":{"id":"t1","progressTime":"30"}} reaches onVideoDeWatermarkStart with t1
                // and 30.
                if (CommonUtil.isEmpty(s)) {
                    Logger.warn(getTaskTag(), "http onSuccess response is empty");
                    ((IVideoDeWatermarkCallback) mCallback).onVideoDeWatermarkFailed();
                    return;
                }
                JSONObject responseBean = JSON.parseObject(s);
                if (responseBean == null) {
                    Logger.warn(getTaskTag(), "http onSuccess response bean is null");
                    ((IVideoDeWatermarkCallback) mCallback).onVideoDeWatermarkFailed();
                    return;
                }
                JSONObject dataBean = CommonUtil.getJSONObject(responseBean, "data");
                if (dataBean == null) {
                    Logger.warn(getTaskTag(), "http onSuccess data bean is null");
                    ((IVideoDeWatermarkCallback) mCallback).onVideoDeWatermarkFailed();
                    return;
                }
                String taskId = dataBean.getString("id");
                String progressTime = dataBean.getString("progressTime");
                if (CommonUtil.isEmpty(taskId)) {
                    Logger.warn(getTaskTag(), "http onSuccess response id is empty");
                    ((IVideoDeWatermarkCallback) mCallback).onVideoDeWatermarkFailed();
                    return;
                }
                ((IVideoDeWatermarkCallback) mCallback).onVideoDeWatermarkStart(taskId, progressTime);
            }

            @Override
            public void onFailed(int code, String s) {
                Logger.warn(getTaskTag(), "onFailed : " + s);
                // Same cache release as the success path, so a failed request also discards the
                // selection.
                WatermarkCache model = WatermarkCache.instance;
                PayResultActivity.Utils.clear(model.locations);
                PayResultActivity.Utils.clear(model.bitmaps);
                model.locations = null;
                model.bitmaps = null;
                ((IVideoDeWatermarkCallback) mCallback).onVideoDeWatermarkFailed();
            }
        });

    }

}
