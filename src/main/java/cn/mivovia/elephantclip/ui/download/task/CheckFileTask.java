/*
 * Sends a GET request for the given resourceId through the shared HttpClient and turns the result
 * into one listener call. Transport failures, empty responses and bodies that parse to null report
 * onCheckFileFailed with an empty code. A parsed body reports success only when its code field
 * equals "1"; otherwise that code is passed on. With a null listener the results are only logged.
 */
package cn.mivovia.elephantclip.ui.download.task;

import cn.mivovia.elephantclip.http.CheckLoginHttpRequestCallback;
import cn.mivovia.elephantclip.ui.download.callback.ICheckFileListener;
import cn.mivovia.elephantclip.ui.download.http.CheckFileHttpEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import http.request.HttpClient;

import app.util.CommonUtil;
import app.util.Logger;

public class CheckFileTask extends BaseTask {

    public String resourceId;

    public ICheckFileListener checkFileListener;

    public CheckFileTask(String resourceId, ICheckFileListener checkFileListener) {
        this.resourceId = resourceId;
        this.checkFileListener = checkFileListener;
    }

    @Override
    public void onStart() {
        CheckFileHttpEvent delete = new CheckFileHttpEvent();
        delete.setResourceId(resourceId);
        // The method is set to GET to match the query string the event builds into its URL.
        delete.setMethod("GET");
        HttpClient.getInstance().request(delete, new CheckLoginHttpRequestCallback() {
            @Override
            public void onFailed(int code, String errorMsg) {
                Logger.error(getTaskTag(), errorMsg);
                if (checkFileListener != null) {
                    checkFileListener.onCheckFileFailed("");
                }
            }

            @Override
            public void onResponseSuccess(Object response) {
                // The response is cast to String. It is logged before the listener check, so the
                // log entry is written even when no listener is set.
                String data = (String) response;
                Logger.info(getTaskTag(), data);
                if (checkFileListener == null) {
                    return;
                }
                if (CommonUtil.isEmpty(data)) {
                    checkFileListener.onCheckFileFailed("");
                    return;
                }
                JSONObject param = JSON.parseObject(data);
                if (param == null) {
                    Logger.warn(getTaskTag(), "http onSuccess response bean is null");
                    checkFileListener.onCheckFileFailed("");
                    return;
                }
                String code = param.getString("code");
                // Example: a body {"code":"1"} reports success, while {"code":"0"} reports failure
                // with "0".
                if (CommonUtil.equalsSafe(code,"1")) {
                    checkFileListener.onCheckFileSuccess();
                }else {
                    checkFileListener.onCheckFileFailed(code);
                }
            }
        });
    }

    @Override
    public String getTaskTag() {
        return "CheckFileTask";
    }
}
