/*
 * Runs one version check: onStart sends a GET for the version endpoint through the shared
 * HttpClient, parses the JSON reply and reports the result to the callback given at construction.
 * Every path ends in exactly one callback call: hasUpdate when the server's versionCode is higher
 * than the installed one, noUpdate otherwise, and failed for a transport error, a null body, a
 * code of 0 or missing data.
 */
package cn.mivovia.elephantclip.ui.setting.task;

import cn.mivovia.elephantclip.ui.setting.bean.AppCheckUpdateData;
import cn.mivovia.elephantclip.ui.setting.bean.AppCheckUpdateResponseBean;
import cn.mivovia.elephantclip.ui.setting.callback.IAppCheckUpdateCallback;
import cn.mivovia.elephantclip.ui.setting.http.AppCheckUpdateEvent;

import com.alibaba.fastjson.JSON;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import wheat.lang.text.util.FormatLog;
import http.request.HttpCallback;
import http.request.HttpClient;
import app.util.Logger;

public class AppCheckUpdateTask extends BaseTask {

    public static final String TAG = "AppCheckUpdateTask";

    /**
     * Receives the outcome; every path, including failed(), dereferences it, so the constructor
     * needs a non-null callback.
     */
    public IAppCheckUpdateCallback checkUpdateCallback;

    public AppCheckUpdateTask(IAppCheckUpdateCallback callback) {
        checkUpdateCallback = callback;
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }

    @Override
    public void onStart() {
        AppCheckUpdateEvent event = new AppCheckUpdateEvent();
        event.setMethod("GET");
        HttpClient.getInstance().request(event, new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                String string = (String) data;
                if (string == null) {
                    Logger.error(TAG, "AppCheckUpdateSucc, String is null");
                    failed();
                    return;
                }
                Logger.debug(getTaskTag(), "onSuccess, json is :" + string);
                AppCheckUpdateResponseBean responseBean = JSON.parseObject(string, AppCheckUpdateResponseBean.class);
                // Any code other than 0 lets parsing continue; a body that parses to null also
                // fails.
                if (responseBean == null || responseBean.code == 0) {
                    Logger.error(TAG, "AppCheckUpdateSucc, responseBean is null or code = 0");
                    failed();
                    return;
                }

                // A response with a nonzero code and no data counts as failure.
                AppCheckUpdateData checkUpdateData = responseBean.data;
                if (checkUpdateData == null) {
                    Logger.error(TAG, "AppCheckUpdateSucc, data is null");
                    failed();
                    return;
                }

                int versionCode = checkUpdateData.versionCode;
                // The installed build has version code 7
                Logger.info("AppUtils", "versionCode = 7");
                // Example: a server versionCode of 8 reports hasUpdate, while 7 or lower,
                // including the default 0 when the field is absent, reports noUpdate.
                if (versionCode > 7) {
                    checkUpdateCallback.hasUpdate(checkUpdateData);
                } else {
                    checkUpdateCallback.noUpdate();
                }
            }

            @Override
            public void onFailed(int code, String string) {
                FormatLog.log("AppCheckUpdateError, code = ", code, ", string = ", string, TAG);
                failed();
            }
        });
    }

    private void failed() {
        checkUpdateCallback.failed();
    }
}
