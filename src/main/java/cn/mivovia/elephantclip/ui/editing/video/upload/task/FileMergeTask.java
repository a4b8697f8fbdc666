/*
 * Asks the server to merge a file's uploaded chunks and turns the reply into a resource id for an
 * IFileUploadCallback. The file key is the Utils.md5 value of the full path, the same value the
 * chunk uploads sent as fileName. The format is the file's extension, and both go into a
 * FileMergeHttpEvent sent through the shared HttpClient. A reply with code "1" and a non-empty
 * data.resourceId ends in onFileMergeSuccess; any other reply, or a transport failure, ends in
 * onFileUploadFailed.
 */
package cn.mivovia.elephantclip.ui.editing.video.upload.task;

import cn.mivovia.elephantclip.ui.editing.bean.UpLoadResponseBean;
import cn.mivovia.elephantclip.ui.editing.video.upload.callback.IFileUploadCallback;
import cn.mivovia.elephantclip.ui.editing.video.upload.http.FileMergeHttpEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import app.util.CommonUtil;
import app.util.Logger;

import http.request.HttpCallback;
import http.request.HttpClient;

import java.io.File;

/**
 * File合并任务
 */
public class FileMergeTask extends BaseTask {
    public static final String TAG = "FileMergeTask";

    /**
     * 上传资源地址
     */
    public String filePath;

    /**
     * 上传结果回调
     */
    public IFileUploadCallback mCallback;

    public FileMergeTask(String filePath, IFileUploadCallback callback) {
        this.filePath = filePath;
        mCallback = callback;
    }

    @Override
    public void onStart() {
        mergeFile();
    }

    /**
     * 执行文件合并
     */
    private void mergeFile() {
        // An empty path or a null callback ends the task before any request is built, and nothing
        // is reported.
        if (CommonUtil.isEmpty(filePath)) {
            // 文件路径为空
            return;
        }

        if (mCallback == null) {
            return;
        }

        FileMergeHttpEvent request = new  FileMergeHttpEvent();
        // 文件名+MD5标识
        final String fileNameWithMD5 = PayResultActivity.Utils.md5(filePath);
        request.setFileNameWithMD5(fileNameWithMD5);

        File file = new File(filePath);
        String format = file.getName();
        // The extension is the text after the last dot. "clip.final.mp4" gives lastIndexOf 10,
        // lastIndex 11 and format "mp4". With no dot, lastIndexOf is -1 and lastIndex is 0, so the
        // whole name is used. A trailing dot, as in "video.", gives an empty format.
        int lastIndex = file.getName().lastIndexOf(".") + 1;
        if (!CommonUtil.isEmpty(format)) {
            try {
                format = format.substring(lastIndex);
            } catch (IndexOutOfBoundsException e) {
                // 截取失败时保留原文件名
            }
        }
        request.setFormat(format);

        //通过HttpClient发送请求
        HttpClient.getInstance().request(request, new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // The cast requires the client to deliver the response body as a String.
                String response = (String) result;
                Logger.info(getTaskTag(), "onSuccess");
                if (CommonUtil.isEmpty(response)) {
                    // 返回为空 失败
                    mCallback.onFileUploadFailed();
                } else {

                    Logger.info(TAG, "onResponse string:" + response);

                    try {
                        // Success needs both code "1" and a non-empty data.resourceId. For
                        // example, {"code":"1","data":{"resourceId":"r1"}} reports r1, while code
                        // "1" with no data still reports failure. Malformed JSON lands in the
                        // catch and also reports failure.
                        JSONObject jsonObject = JSON.parseObject(response);
                        UpLoadResponseBean upLoadResponseBean = JSON.toJavaObject(jsonObject, UpLoadResponseBean.class);
                        if (upLoadResponseBean == null) {
                            mCallback.onFileUploadFailed();
                            return;
                        }
                        if (CommonUtil.equalsSafe(upLoadResponseBean.code, "1")) {
                            Logger.info(TAG, "upload: success");
                            if (upLoadResponseBean.data != null && CommonUtil.isNotEmpty(upLoadResponseBean.data.resourceId)) {
                                mCallback.onFileMergeSuccess(upLoadResponseBean.data.resourceId);
                            } else {
                                mCallback.onFileUploadFailed();
                                // 解析存储云返回数据失败
                            }
                        } else {
                            Logger.info(TAG, "upload: failed");
                            // 合并文件失败
                            mCallback.onFileUploadFailed();
                        }
                    } catch (JSONException e) {
                        mCallback.onFileUploadFailed();
                    }
                }
            }

            @Override
            public void onFailed(int code, String failed) {
                Logger.info(getTaskTag(), "onFailed");
                mCallback.onFileUploadFailed();
            }
        });
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }
}
