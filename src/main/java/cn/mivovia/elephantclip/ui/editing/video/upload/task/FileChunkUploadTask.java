/*
 * Uploads one chunk of a file as a multipart POST and reports the outcome, by chunk number, to a
 * FileChunkUploadListener. The constructor sets the chunk number, bytes and listener. Chunk size,
 * chunk total and file name come through setters, and uploadChunk reads them into the form, so
 * they must be set before start. The request is enqueued on the shared HTTP client, so the
 * listener is called from that client's callback thread and not the caller's. Each handled outcome
 * ends in one success or failure call carrying mChunkNum, which lets the owner count the chunk or
 * retry it.
 */
package cn.mivovia.elephantclip.ui.editing.video.upload.task;

import app.upload.listener2.FileChunkUploadListener;

import cn.mivovia.elephantclip.http.APIStore;
import cn.mivovia.elephantclip.http.HttpFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import app.util.CommonUtil;
import app.util.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 文件分块上传任务
 */
public class FileChunkUploadTask extends BaseTask {

    public static final String TAG = "FileChunkUploadTask";

    /**
     * 文件当前分块
     */
    public int mChunkNum;

    /**
     * 文件当前分块二进制数据
     */
    public byte[] mChunkBytes;

    /**
     * 分块大小
     */
    public int mChunkSize;

    /**
     * 文件分块总数
     */
    public int mChunkTotal;

    /**
     * 需要上传的文件名
     */
    public String mFileName;

    /**
     * 上传结果回调
     */
    public FileChunkUploadListener mCallback;

    /**
     * FileUploadTask builds these with a 1-based chunk number. A null or empty byte array is
     * accepted here and only rejected once the upload starts.
     */
    public FileChunkUploadTask(int chunkNum, byte[] chunkBytes, FileChunkUploadListener callback) {
        mChunkNum = chunkNum;
        mChunkBytes = chunkBytes;
        mCallback = callback;
    }

    @Override
    public void onStart() {
        uploadChunk();
    }

    /**
     * 文件分块上传
     */
    private void uploadChunk() {
        // An empty chunk fails at once, before any request is built. It still reports its number,
        // so the owner's failure count for that chunk advances.
        if (mChunkBytes == null || mChunkBytes.length == 0) {
            Logger.warn(TAG, "upload chunk is empty");
            mCallback.onFileChunkUploadFailed(mChunkNum);
            return;
        }
        // The raw bytes are sent with no media type, as the only file part of the form.
        RequestBody chunkRequest = RequestBody.create(null, mChunkBytes);
        // The form sends the 1-based chunkNum, the nominal chunkSize (the last chunk may hold
        // fewer bytes), totalChunks, and fileName set to the Utils.md5 value of the full path.
        // FileMergeTask later sends the same value as fileNameWithMD5, so chunks and merge share
        // one key. The file part is named chunkfile, with the chunk number as its filename.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("chunkNum", String.valueOf(mChunkNum))
                .addFormDataPart("chunkSize", String.valueOf(mChunkSize))
                .addFormDataPart("totalChunks", String.valueOf(mChunkTotal))
                .addFormDataPart("fileName", PayResultActivity.Utils.md5(mFileName))
                .addFormDataPart("chunkfile", String.valueOf(mChunkNum), chunkRequest);

        Request request =
                new Request.Builder()
                        .url(APIStore.BASE_URL + "upload-file-service/api/v05/upload/chunk")
                        .post(builder.build())
                        .build();
        // enqueue returns at once, so onStart finishes before the upload does. The result arrives
        // on the client's worker thread.
        Call call = HttpFactory.DEFAULT_HTTP_CLIENT.newCall(request);
        call.enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Covers network-level failures such as no connection or a timeout; each
                        // is reported as a failed chunk.
                        Logger.info(TAG, "upload:onFailure");
                        e.printStackTrace();
                        mCallback.onFileChunkUploadFailed(mChunkNum);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        Logger.debug(TAG, "upload: onResponse");
                        // A missing body, a body that cannot be read, or empty text each count as
                        // a failed chunk.
                        if (response.body() == null) {
                            mCallback.onFileChunkUploadFailed(mChunkNum);
                            return;
                        }
                        String string;
                        try {
                            string = response.body().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                            mCallback.onFileChunkUploadFailed(mChunkNum);
                            return;
                        }
                        if (CommonUtil.isEmpty(string)) {
                            mCallback.onFileChunkUploadFailed(mChunkNum);
                            return;
                        }

                        Logger.info(TAG, "onResponse string:" + string);
                        try {
                            // Only a parsed object whose code field reads "1" is a success:
                            // {"code":"1"} succeeds and {"code":"0"} fails. A null parse result or
                            // text that is not valid JSON also reports failure.
                            JSONObject jsonObject = JSON.parseObject(string);
                            if (jsonObject == null) {
                                mCallback.onFileChunkUploadFailed(mChunkNum);
                                return;
                            }
                            if (!CommonUtil.equalsSafe(jsonObject.getString("code"), "1")) {
                                mCallback.onFileChunkUploadFailed(mChunkNum);
                                return;
                            }
                            mCallback.onFileChunkUploadSuccess(mChunkNum);
                        } catch (JSONException e) {
                            mCallback.onFileChunkUploadFailed(mChunkNum);
                        }
                    }
                });
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }

    public void setChunkSize(int chunkSize) {
        mChunkSize = chunkSize;
    }

    public void setChunkTotal(int chunkTotal) {
        mChunkTotal = chunkTotal;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public int getChunkSize() {
        return mChunkSize;
    }

    public int getChunkTotal() {
        return mChunkTotal;
    }

    public String getFileName() {
        return mFileName;
    }
}
