/*
 * Starts an exact-subtitle job on the server for the video being edited and reports the outcome
 * through the task's callback. onStart reads the edit data from the callback held by the base
 * task, fills a start request and hands it to the shared HttpClient. The anonymous handler parses
 * the JSON body, takes its "data" object, and either reports the start with a progress time and
 * job id or reports failure. The callback must also implement IVideoExactSubtitleCallback, because
 * every response path casts it to that type.
 */
package cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.task;


import cn.mivovia.elephantclip.http.CheckLoginHttpRequestCallback;
import cn.mivovia.elephantclip.ui.editing.video.callback.IVideoEdittingCallback;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.callback.IVideoExactSubtitleCallback;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.http.StartExactSutitleHttpEvent;
import cn.mivovia.elephantclip.ui.editing.video.task.BaseVideoEditingTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayResultActivity;

import http.request.HttpClient;
import app.util.CommonUtil;
import app.util.Logger;

public class VideoExactSubtitleStartTask extends BaseVideoEditingTask {

    public VideoExactSubtitleStartTask(IVideoEdittingCallback callback) {
        super(callback);
    }

    @Override
    public String getTaskTag() {

        return VideoExactSubtitleStartTask.class.getSimpleName();
    }

    @Override
    public void onStart() {

        // Without a callback or edit data no request is sent and no callback fires, so the caller
        // gets no failure notice either.
        if (mCallback == null || mCallback.getVideoEditData() == null) {
            Logger.warn(getTaskTag(), "video edit data is null");
            return;
        }
        StartExactSutitleHttpEvent httpEvent = new StartExactSutitleHttpEvent();
        // The file code, project id and locations come straight from the edit data's path, startTime and location
        // fields.
        httpEvent.setFileCode(mCallback.getVideoEditData().path);
        httpEvent.setProjectId(mCallback.getVideoEditData().startTime);
        httpEvent.setLocations(mCallback.getVideoEditData().location);

        HttpClient.getInstance().request(httpEvent, new CheckLoginHttpRequestCallback() {

              @Override
              public void onResponseSuccess(Object response) {
                  // The success handler expects the HTTP layer to deliver the raw body as a
                  // String.
                  String responseBean = (String) response;
                  Logger.info(getTaskTag(), "http onSuccess");
                  if (CommonUtil.isEmpty(responseBean)) {
                      Logger.warn(getTaskTag(), "http onSuccess response is empty");
                      ((IVideoExactSubtitleCallback) mCallback).onVideoExactSubtitleFailed();
                      return;
                  }

                  // A body that parses to null is handled like an empty body and reported as a
                  // failure.
                  JSONObject done = JSON.parseObject(responseBean);
                  if (done==null) {
                      Logger.warn(getTaskTag(), "http onSuccess response bean is null");
                      ((IVideoExactSubtitleCallback) mCallback).onVideoExactSubtitleFailed();
                      return;
                  }

                  JSONObject data = CommonUtil.getJSONObject(done,"data");
                  if (data == null) {
                      Logger.warn(getTaskTag(), "http onSuccess data bean is null");
                      ((IVideoExactSubtitleCallback) mCallback).onVideoExactSubtitleFailed();
                      return;
                  }
                  String id= data.getString("id");
                  // progressTime is parsed before the id is checked, so it is computed even when
                  // the response is later rejected.
                  int progressTime = PayResultActivity.Utils.parseInt(data.getString("progressTime"),2);
                  // Only a non-empty id reaches onVideoExactSubtitleStart; every other outcome,
                  // including a transport failure, ends in onVideoExactSubtitleFailed.
                  if (CommonUtil.isEmpty(id)) {
                      Logger.warn(getTaskTag(), "http onSuccess response id is empty");
                      ((IVideoExactSubtitleCallback) mCallback).onVideoExactSubtitleFailed();
                      return;
                  }

                  ((IVideoExactSubtitleCallback) mCallback).onVideoExactSubtitleStart(progressTime, id);
              }

              @Override
              public void onFailed(int errorCode, String message) {

                  // The error code and message are neither logged nor passed on, so the callback
                  // cannot tell failures apart.
                  Logger.info(getTaskTag(), "http onFailed");
                  ((IVideoExactSubtitleCallback) mCallback).onVideoExactSubtitleFailed();
              }
          }
        );
    }
}
