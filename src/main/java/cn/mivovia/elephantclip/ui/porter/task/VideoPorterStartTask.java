/*
 * Sends the user's content to the extract endpoint once and reports the outcome. If the reply has
 * a data object, data.resourceId is passed to videoPorterStartSucc; otherwise videoPorterStartFail
 * is called. The callback given to the constructor must implement IVideoPorterCallback, because
 * every result is delivered through a cast to it.
 */
package cn.mivovia.elephantclip.ui.porter.task;

import app.util.CommonUtil;

import cn.mivovia.elephantclip.http.CheckLoginHttpRequestCallback;
import cn.mivovia.elephantclip.ui.editing.video.callback.IVideoEdittingCallback;
import cn.mivovia.elephantclip.ui.editing.video.task.BaseVideoEditingTask;
import cn.mivovia.elephantclip.ui.porter.callback.IVideoPorterCallback;
import cn.mivovia.elephantclip.ui.porter.http.VideoPorterStartHttpEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import http.request.HttpClient;
import app.util.Logger;

/**
 * 视频搬运http请求Task
 *
 */
public class VideoPorterStartTask extends BaseVideoEditingTask {

    public static final String TAG = "VideoPorterStartTask";

    /**
     * Text sent as the content field of the request body.
     */
    public String content;

    public VideoPorterStartTask(IVideoEdittingCallback callback, String content) {
        super(callback);
        this.content = content;
    }

    @Override
    public void onStart() {
        VideoPorterStartHttpEvent event = new VideoPorterStartHttpEvent();
        event.setContent(content);
        HttpClient.getInstance().request(event, new CheckLoginHttpRequestCallback() {
            @Override
            public void onResponseSuccess(Object o) {
                String s = (String) o;
                Logger.debug(TAG, "onSuccess");
                // An empty body, a null parse result and a missing data object each lead to the
                // same start-failure callback.
                if (CommonUtil.isEmpty(s)) {
                    Logger.error(getTaskTag(), "http onSuccess response is empty");
                    ((IVideoPorterCallback)mCallback).videoPorterStartFail();
                    return;
                }
                JSONObject resultBean = JSON.parseObject(s);
                if (resultBean == null) {
                    Logger.error(getTaskTag(), "http onSuccess response bean is null");
                    ((IVideoPorterCallback)mCallback).videoPorterStartFail();
                    return;
                }
                // Unlike the progress poll, this reply's top-level code is not checked; only the
                // presence of data decides success.
                JSONObject jsonObject = CommonUtil.getJSONObject(resultBean, "data");
                if (jsonObject == null) {
                    Logger.error(getTaskTag(), "http onSuccess data bean is null");
                    ((IVideoPorterCallback)mCallback).videoPorterStartFail();
                    return;
                }
                // If data has no resourceId key, getString yields null, and that null is still
                // reported as success.
                String resourceId = jsonObject.getString("resourceId");
                Logger.debug(TAG, "onSuccess, resourceId = " + resourceId);
                ((IVideoPorterCallback)mCallback).videoPorterStartSucc(resourceId);
            }

            // A request-level failure reports start failure once, with no retry.
            @Override
            public void onFailed(int retCode, String errMsg) {
                ((IVideoPorterCallback)mCallback).videoPorterStartFail();
            }
        });
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }
}
