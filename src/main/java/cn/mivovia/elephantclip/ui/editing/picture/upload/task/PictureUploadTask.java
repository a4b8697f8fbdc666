/*
 * Uploads an already encoded PNG byte array as a multipart form to the multi-upload endpoint, and
 * reports progress, the returned resource ID or failure to the callback. It does no file or bitmap
 * work: the bytes must be handed in through setUploadFileBytes before start, which
 * CommonPictureUploaderTask does when its convert step succeeds. The request goes out on the
 * shared HttpFactory.DEFAULT_HTTP_CLIENT, and each callback in the code is posted through
 * ThreadPoolUtil.postMain.
 */
package cn.mivovia.elephantclip.ui.editing.picture.upload.task;

import app.upload.progress.ProgressRequestBody;

import app.upload.listener.UploadProgressListener;

import cn.mivovia.elephantclip.http.APIStore;
import cn.mivovia.elephantclip.http.HttpFactory;
import cn.mivovia.elephantclip.ui.editing.bean.UpLoadResponseBean;
import cn.mivovia.elephantclip.ui.editing.picture.upload.callback.IPictureUploadCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import app.task.ThreadPoolUtil;
import app.util.Logger;
import app.util.CommonUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传任务
 */
public class PictureUploadTask extends BaseTask {
    public static final String TAG = "PictureUploadTask";

    /**
     * Scale for the progress percent; a value reaching it is not reported as progress.
     */
    public static final int PROGRESS_SUM = 100;
    public IPictureUploadCallback callback;

    /**
     * Stays null until setUploadFileBytes is called; onStart reads it once to build the request
     * body.
     */
    public byte[] uploadFileBytes;

    public PictureUploadTask(IPictureUploadCallback callback) {
        //绑定当前上传任务
        this.callback = callback;
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }

    @Override
    public void onStart() {

        // Missing or empty bytes end the task with a non-retry failure, and no request is sent.
        if (uploadFileBytes == null || uploadFileBytes.length <= 0) {
            ThreadPoolUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    callback.onPictureUploadFailed(false);
                }
            });
            return;
        }
        // One form part named "file" with the filename uploader.png and type image/png.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "uploader.png",//命名格式
                        RequestBody.create(MediaType.parse("image/png"), uploadFileBytes))
                .build();

        //新的请求体
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(
                requestBody, new UploadProgressListener() {

            @Override
            public void onProgress(final long totalLength, final long written) {
                // For example, 1000 bytes written of 2048 gives 100 * 1000 / 2048 = 48 in long
                // arithmetic; a zero total instead posts a retryable failure.
                if (totalLength != 0) {
                    //写入且已经上传的百分比
                    final int percent = (int) (PROGRESS_SUM * written / totalLength);
                    Logger.info(TAG, new StringBuilder("onProgress :").append(percent).toString());
                    // Only values below 100 are posted, so a fully written body sends no progress
                    // call, and the caller learns of completion from onPictureUploadSuccess or a
                    // failure.
                    if (percent < PROGRESS_SUM) {
                        ThreadPoolUtil.postMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPictureUploading(percent);
                            }
                        });
                    }
                } else {
                    Logger.warn(TAG, "onProgress allLength is 0");
                    ThreadPoolUtil.postMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPictureUploadFailed(true);
                        }
                    });
                }
            }
        });

        String url = APIStore.BASE_URL + "upload-file-service/api/file/multiUpload";
        Request defaultRequest = new Request.Builder()
                .url(url)
                .post(progressRequestBody)
                .build();

        // Uses the shared default client rather than building one per upload.
        Call call = HttpFactory.DEFAULT_HTTP_CLIENT.newCall(defaultRequest);

        // The call is sent asynchronously and its callbacks run off the caller's thread, which is
        // why each result is re-posted.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.info(TAG, "upload:onFailure");
                ThreadPoolUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPictureUploadFailed(true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Success depends only on the parsed body, whatever the HTTP status; a missing
                // body is a retryable failure.
                if (response.body() != null) {
                    final String string = response.body().string();
                    Logger.info(TAG, "onResponse string:" + string);
                    try {
                        final UpLoadResponseBean bean = com.alibaba.fastjson.JSON.toJavaObject(JSON.parseObject(string), UpLoadResponseBean.class);
                        if (bean == null) {
                            ThreadPoolUtil.postMain(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onPictureUploadFailed(true);
                                }
                            });
                        } else {
                            // Code "1" with a non-empty data.resourceId is the only success; a "1"
                            // reply without a resource ID, any other code, a null bean or
                            // malformed JSON are all retryable failures.
                            if (CommonUtil.equalsSafe(bean.code, "1")) {//1 成功
                                Logger.info(TAG, "upload: success");
                                if (bean.data == null || !CommonUtil.isNotEmpty(bean.data.resourceId)) {
                                    ThreadPoolUtil.postMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onPictureUploadFailed(true);
                                        }
                                    });
                                } else {
                                    ThreadPoolUtil.postMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onPictureUploadSuccess(bean.data.resourceId);
                                        }
                                    });
                                }
                            } else {//失败
                                Logger.info(TAG, "upload: failed");
                                ThreadPoolUtil.postMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onPictureUploadFailed(true);
                                    }
                                });
                            }
                        }
                    } catch (JSONException ex) {
                        ThreadPoolUtil.postMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPictureUploadFailed(true);
                            }
                        });
                    }
                } else {
                    ThreadPoolUtil.postMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPictureUploadFailed(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Must be called before start; calling it later does not affect a request already built.
     */
    public void setUploadFileBytes(byte[] uploadFileBytes) {
        this.uploadFileBytes = uploadFileBytes;
    }
}
