/*
 * Uploads a local video file to the server's single-file endpoint as a multipart form and reports
 * the outcome through the IVideoUploadCallback given to the constructor. onStart runs upload,
 * which wraps the form in a ProgressRequestBody so sent bytes become percentage callbacks, then
 * posts it asynchronously. The JSON reply is mapped onto UpLoadResponseBean. Success is reported
 * only when the code is "1" and a non-empty resourceId comes back, and every other outcome ends in
 * onVideoUploadFailed.
 */
package cn.mivovia.elephantclip.ui.editing.video.upload.task;

import app.upload.progress.ProgressRequestBody;

import app.upload.listener.UploadProgressListener;

import cn.mivovia.elephantclip.http.APIStore;
import cn.mivovia.elephantclip.http.HttpFactory;
import cn.mivovia.elephantclip.ui.editing.bean.UpLoadResponseBean;
import cn.mivovia.elephantclip.ui.editing.video.upload.callback.IVideoUploadCallback;

import com.alibaba.fastjson.JSONException;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import app.util.CommonUtil;
import app.util.Logger;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class VideoUploadTask extends BaseTask {

  public static final String TAG = "VideoUploadTask";
  /**
   * Percentage scale for progress; a value that reaches it is not forwarded as uploading progress.
   */
  public final static int PROGRESS_SUM = 100;

  public String videoPath;
  public IVideoUploadCallback mCallback;


  /**
   * @param path            上传视频地址
   * @param uploadCallback 回调接口
   */
  public VideoUploadTask(String path, IVideoUploadCallback uploadCallback) {
    this.videoPath = path;
    this.mCallback = uploadCallback;
  }

  public static String encodeString(String str) {
    StringBuffer sb = new StringBuffer();
    char ch;
    for (int i = 0, len = str.length(); i < len; i++) {
      ch = str.charAt(i);
      if (ch > 31 && ch < 127)
        sb.append(ch);
      else
        sb.append(String.format("\\u%04x", (int) ch));

    }
    return sb.toString();
  }

  /**
   * 上传视频任务
   */
  private void upload() {
    // An empty path fails at once, before any File or request is built.
    if (CommonUtil.isEmpty(videoPath)) {
      Logger.warn(TAG, "upload path is empty");
      mCallback.onVideoUploadFailed();
      return;
    }

    File videFile = new File(videoPath);
    // The file part goes out under the form field name "file", with its name escaped by
    // encodeString.
    RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), videFile);
    MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                                                             .addFormDataPart("file", encodeString(videFile.getName()), requestBody)
                                                             .build();

    ProgressRequestBody progressRequestBody = new ProgressRequestBody(multipartBody, new UploadProgressListener() {
      @Override
      public void onProgress(long allLength, long currentLength) {
        if (allLength != 0) {
          // Multiplying before dividing keeps the long arithmetic exact enough; e.g. 250 of 1000
          // bytes gives 25000 / 1000 = 25.
          int progress = (int) (currentLength * PROGRESS_SUM / allLength);
          Logger.info(TAG, "onProgress :" + progress);
          // 100% is never passed on, so completion is signalled only by the server's reply.
          if (progress >= PROGRESS_SUM) {
            return;
          }
          mCallback.onVideoUploading(progress);
        } else {
          // A zero total length cannot give a percentage and is treated as a failure.
          Logger.warn(TAG, "onProgress allLength is 0");
          mCallback.onVideoUploadFailed();
        }
      }
    });

    String url = APIStore.BASE_URL + "upload-file-service/api/upload/file/single";

    // 创建请求
    Request request = new Request.Builder().url(url)
                                           .post(progressRequestBody)
                                           .build();

    // enqueue returns at once, and OkHttp runs these callbacks on its own worker thread, not the
    // UI thread.
    HttpFactory.DEFAULT_HTTP_CLIENT.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        Logger.info(TAG, "upload:onFailure");
        e.printStackTrace();
        mCallback.onVideoUploadFailed();
      }

      @Override
      public void onResponse(Call call, Response response) {
        if (response.body() == null) {
          mCallback.onVideoUploadFailed();
          return;
        }
        String string = null;
        try {
          // The body can be read only once, so the string is kept for logging and parsing.
          string = response.body().string();
        } catch (IOException e) {
          e.printStackTrace();
          mCallback.onVideoUploadFailed();
          return;
        }

        if(CommonUtil.isEmpty(string)){
          mCallback.onVideoUploadFailed();
          return;
        }

        Logger.info(TAG, "onResponse string:" + string);

        try {
          com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(string);
          UpLoadResponseBean upLoadResponseBean = com.alibaba.fastjson.JSON.toJavaObject(jsonObject, UpLoadResponseBean.class);
          if (upLoadResponseBean == null) {
            mCallback.onVideoUploadFailed();
          } else {
            // 成功
            if (CommonUtil.equalsSafe(upLoadResponseBean.code, "1")) {
              Logger.info(TAG, "upload: success");
              if (upLoadResponseBean.data != null  && CommonUtil.isNotEmpty(upLoadResponseBean.data.resourceId)) {
                mCallback.onVideoUploadSuccess(upLoadResponseBean.data.resourceId);
              } else {
                mCallback.onVideoUploadFailed();
              }
            } else {
              Logger.info(TAG, "upload: failed");
              mCallback.onVideoUploadFailed();
            }
          }
        } catch (JSONException jsonException) {
          mCallback.onVideoUploadFailed();
        }
      }

    });
  }

  @Override
  public String getTaskTag() {
    return TAG;
  }

  @Override
  public void onStart() {
    upload();
  }
}
