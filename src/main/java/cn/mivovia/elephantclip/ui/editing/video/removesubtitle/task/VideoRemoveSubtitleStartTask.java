/*
 * Sends the request that starts subtitle removal for one video and reports the job id the server
 * returns. The constructor reads the resource id, project id, region and duration from a
 * SubtitleEntry. onStart builds a single region covering the full clip, converts the color int to
 * a #rrggbb string, uses a fixed threshold of 60 and expend of 6, and sends the request. The reply
 * must be JSON whose data object holds an integer id; every other outcome calls
 * onVideoRemoveSubtitleStartFail. mCallback is cast to IVideoRemoveSubtitleCallback, so the
 * callback passed in must implement it.
 */
package cn.mivovia.elephantclip.ui.editing.video.removesubtitle.task;


import app.ui.video.edit.subtitle.model.SubtitleEntry;

import cn.mivovia.elephantclip.http.CheckLoginHttpRequestCallback;
import cn.mivovia.elephantclip.ui.editing.video.callback.IVideoEdittingCallback;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.Location;
import cn.mivovia.elephantclip.ui.editing.video.removesubtitle.bean.LocationItem;
import cn.mivovia.elephantclip.ui.editing.video.removesubtitle.callback.IVideoRemoveSubtitleCallback;
import cn.mivovia.elephantclip.ui.editing.video.removesubtitle.http.VideoRemoveSubtitleHttpEvent;
import cn.mivovia.elephantclip.ui.editing.video.task.BaseVideoEditingTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import http.request.HttpClient;
import app.util.CommonUtil;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class VideoRemoveSubtitleStartTask extends BaseVideoEditingTask {
    public static final String TAG = "VideoRemoveSubtitleStartTask";

    public long duration;
    public String resourceId;
    public String projectId;
    public Location location;
    public int color;

    /**
     * editData must not be null. Its path is used as the resource id, and location keeps a
     * reference to the entry's own Location object.
     */
    public VideoRemoveSubtitleStartTask(IVideoEdittingCallback callback, int color, long duration,  SubtitleEntry editData) {
        super(callback);
        resourceId = editData.path;
        if (CommonUtil.isEmpty(editData.startTime)) { //没有项目id时用资源id代替
            projectId = editData.path;
        } else {
            projectId = editData.startTime;
        }
        this.color = color;
        location = editData.location;
        this.duration = duration;
    }

    /**
     * Builds one region for the whole clip, from time 0 to duration times 1000; a duration of 12
     * gives endTimestamp "12000". location must not be null.
     */
    private List<LocationItem> getLocationList() {
        LocationItem locationItem = new LocationItem();
        locationItem.lux = location.lux;
        locationItem.luy = location.luy;
        locationItem.rbx = location.rbx;
        locationItem.rby = location.rby;
        //接口时间戳为毫秒
        locationItem.startTimestamp = "0";
        locationItem.endTimestamp = duration *1000 + "";

        List<LocationItem> locationList = new ArrayList<>();
        locationList.add(locationItem);
        return locationList;
    }

    @Override
    public void onStart() {
        VideoRemoveSubtitleHttpEvent httpEvent = new VideoRemoveSubtitleHttpEvent();
        List<LocationItem> locationList = getLocationList();
        httpEvent.setLocations(locationList);
        // %08x prints all 32 bits of the int as hex, including negative values. For example -65536
        // (0xFFFF0000) gives ffff0000, which becomes #ff0000 after the first two characters are
        // dropped.
        String color = String.format("%08x",this.color);
        //去掉alpha通道，只保留RGB
       color = "#"+  color.substring(2);

        httpEvent.setColor(color);
        // Threshold and expend are fixed values, not taken from the entry or the caller.
        httpEvent.setThreshold(60);
        httpEvent.setResourceId(resourceId);
        httpEvent.setProjectId(projectId);
        httpEvent.setExpend(6);
        // A transport failure and every unusable reply below lead to the same start-fail callback,
        // so the caller sees a single failure path.
        HttpClient.getInstance().request(httpEvent, new CheckLoginHttpRequestCallback() {
            @Override
            public void onFailed(int i, String s) {
                Logger.debug(TAG, "onFailed");
                ((IVideoRemoveSubtitleCallback) mCallback).onVideoRemoveSubtitleStartFail();
            }

                @Override
                public void onResponseSuccess(Object o) {
                    String json = (String) o;
                    Logger.debug(TAG, "onSuccess");
                    if (CommonUtil.isEmpty(json)) {
                        Logger.warn(getTaskTag(), "http onSuccess response is empty");
                        ((IVideoRemoveSubtitleCallback) mCallback).onVideoRemoveSubtitleStartFail();
                        return;
                    }
                    JSONObject jsonObject = JSON.parseObject(json);
                    if (jsonObject == null) {
                        Logger.warn(getTaskTag(), "http onSuccess response bean is null");
                        ((IVideoRemoveSubtitleCallback) mCallback).onVideoRemoveSubtitleStartFail();
                        return;
                    }
                    // A reply without a data object is treated as a start failure.
                    JSONObject data = CommonUtil.getJSONObject(jsonObject, "data");
                    if (data == null) {
                        Logger.warn(getTaskTag(), "http onSuccess data bean is null");
                        ((IVideoRemoveSubtitleCallback) mCallback).onVideoRemoveSubtitleStartFail();
                        return;
                    }
                    // getInteger returns an Integer that is unboxed into int here, so the reply
                    // must contain id.
                    int id = data.getInteger("id");
                    Logger.debug(TAG, "onSuccess, id = " + id);
                    ((IVideoRemoveSubtitleCallback) mCallback).onVideoRemoveSubtitleStartSuccess(id);
                }
                });
    }

        @Override
        public String getTaskTag () {
            return TAG;
        }
    }
