/*
 * Deprecated single-step uploader that does in one task what the convert and upload tasks do
 * together. It checks the file path, decodes the image with BitmapDecoder, re-encodes it as a
 * full-quality PNG in memory, and posts it as a multipart form to the image upload endpoint.
 * Upload progress is reported as a percent, and the server's JSON reply is parsed into
 * UpLoadResponseBean, where code "1" with a non-empty resource ID means success. Each callback in
 * the code goes through ThreadPoolUtil.postMain, and every network and reply failure is marked
 * retryable.
 */
package cn.mivovia.elephantclip.ui.editing.picture.upload.task;

import android.graphics.Bitmap;
import android.text.TextUtils;

import core.app.base.context.ActivityStackManager;
import core.image.tools.decode.BitmapDecoder;

import app.upload.progress.ProgressRequestBody;

import app.upload.listener.UploadProgressListener;

import cn.mivovia.elephantclip.http.APIStore;
import cn.mivovia.elephantclip.http.LoggerInterceptor;
import cn.mivovia.elephantclip.ui.editing.bean.UpLoadResponseBean;
import cn.mivovia.elephantclip.ui.editing.picture.upload.callback.IPictureUploadCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import app.task.ThreadPoolUtil;
import app.util.Logger;
import app.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * @description: 图片上传给服务器的上传任务
 * 旧版本
 */
@Deprecated
public class OldPictureUploadTask extends BaseTask {
    public static final String TAG = "PictureUploadTask";

    public static final int PROGRESS_SUM = 100;
    public final IPictureUploadCallback callback;

    /**
     * 需要上传的文件
     */
    public final String uploadFilePath;

    public OldPictureUploadTask(String uploadFile, IPictureUploadCallback callback) {
        this.uploadFilePath = uploadFile;
        //绑定当前上传任务
        this.callback = callback;
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }

    @Override
    public void onCancel() {
        super.onCancel();
    }

    @Override
    public void onStart() {
        // The whole upload runs from onStart; the request itself is sent asynchronously, so
        // onStart returns before any response arrives.
        startUpload();
    }

    private void startUpload() {

        // Unlike ConvertFileTask, an empty path here is not retryable while a missing file is.
        if (TextUtils.isEmpty(uploadFilePath)) {
            Logger.info(TAG, "file path is empty....");
            ThreadPoolUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    callback.onPictureUploadFailed(false);
                }
            });
            return;
        }
        if (!new File(uploadFilePath).exists()) {
            ThreadPoolUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    callback.onPictureUploadFailed(true);
                }
            });
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //先进行压缩处理
        Bitmap bitmap = BitmapDecoder.decode(uploadFilePath, ActivityStackManager.getInstance().getTopActivity());
        if (bitmap == null) {
            Logger.info(TAG, "decode bitmap failed....");
            ThreadPoolUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    callback.onPictureUploadFailed(false);
                }
            });
            return;
        }
        // Logs the decoded dimensions at error level, for example "upload---->1080 , 1920".
        Logger.error(TAG, new StringBuilder("upload---->").append(bitmap.getWidth()).append(" , ").append(bitmap.getHeight()).toString());
        // The bitmap is recycled right after encoding, since only the PNG bytes are sent.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        // A fresh client is built for each upload, carrying a LoggerInterceptor tagged with this
        // task's TAG.
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new LoggerInterceptor(TAG, true))
                .build();

        // Sends a single form part named "file" with the filename uploader.png and type image/png,
        // holding the encoded bytes.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "uploader.png",//命名格式
                        RequestBody.create(MediaType.parse("image/png"), baos.toByteArray()))
                .build();

        //新的请求体
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(
                requestBody, new UploadProgressListener() {

            // Called by ProgressRequestBody while the body is written; each call posts either a
            // progress percent or, when the total length is zero, a retryable failure.
            @Override
            public void onProgress(final long totalLength, final long written) {
                // The percent is computed in long before the int cast, so large byte counts do not
                // overflow; for example, 512 written of 2048 gives 100 * 512 / 2048 = 25, and a
                // fully written body reports 100.
                if (totalLength != 0) {
                    //写入且已经上传的百分比
                    final int percent = (int) (100 * written / totalLength);
                    Logger.info(TAG, new StringBuilder("onProgress :").append(percent).toString());
                    ThreadPoolUtil.postMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPictureUploading(percent);
                        }
                    });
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

        // Posts to the image upload path under APIStore.BASE_URL.
        String url = APIStore.BASE_URL + "upload-file-service/api/upload/file/img";
        Request defaultRequest = new Request.Builder()
                .url(url)
                .post(progressRequestBody)
                .build();

        Call call = mOkHttpClient.newCall(defaultRequest);

        // OkHttp runs these callbacks on its own threads, so each result is re-posted through
        // ThreadPoolUtil.postMain.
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
                // Success is decided by the body's JSON alone, whatever the HTTP status.
                if (response.body() != null) {
                    // string() consumes the body, so it is read once here and reused for logging
                    // and parsing.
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
                            // Only code "1" counts as success, and even then data must carry a
                            // non-empty resourceId; any other code is a retryable failure.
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
                        // Malformed JSON is treated as a retryable failure like any other bad
                        // reply.
                        ThreadPoolUtil.postMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPictureUploadFailed(true);
                            }
                        });
                    }
                } else {
                    // A response with no body is also a retryable failure.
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

}
