/*
 * Asks the server for the VIP switch with a GET of QueryVipStatusHttpEvent and reports one boolean
 * to its IVipEnableCallback. onStart sends the request, and the HttpCallback parses the body with
 * fastjson into VipStatus, then reads data.value. An HTTP failure, a parse exception, a null
 * status or data, or an empty value each go to fail(). Each response therefore ends in exactly one
 * of queryVipStatusSuccess or queryVipStatusFailed.
 */
package cn.mivovia.elephantclip.ui.splash.task;

import cn.mivovia.elephantclip.ui.splash.bean.VipStatus;
import cn.mivovia.elephantclip.ui.splash.callback.IVipEnableCallback;
import cn.mivovia.elephantclip.ui.splash.http.QueryVipStatusHttpEvent;

import com.alibaba.fastjson.JSON;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import http.request.HttpCallback;
import http.request.HttpClient;
import app.util.CommonUtil;
import app.util.Logger;
import wheat.lang.text.util.FormatLog;

/**
 * 查询服务器VIP开关状态.
 */

public class QueryVipStatusTask extends BaseTask {
    
    public static final String TAG = "QueryVipStatusTask";
    
    /**
     * Used without a null check, so it must be non-null before the task starts.
     */
    public IVipEnableCallback callback;
    
    public QueryVipStatusTask(IVipEnableCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void onStart() {
        QueryVipStatusHttpEvent event = new QueryVipStatusHttpEvent();
        event.setMethod("GET");
        HttpClient.getInstance().request(event, new HttpCallback() {
            @Override
            public void onFailed(int errorCode, String errorMsg) {
                FormatLog.log("onFailed, errorCode = ", errorCode, ", errorMsg = ", errorMsg, TAG);
                fail();
            }
            
            @Override
            public void onSuccess(Object object) {
                VipStatus status;
                try {
                    // A body that is not a String throws ClassCastException, which is a
                    // RuntimeException and is handled below as a failure.
                    String string = (String) object;
                    Logger.debug(TAG, "onSuccess, string = " + string);
                    status = JSON.parseObject(string, VipStatus.class);
                } catch (RuntimeException e) {
                    Logger.error(TAG, "onSuccess, parse failed: " + e);
                    fail();
                    return;
                }
                // A body such as {} parses to a VipStatus whose data is null, and is treated as a
                // failure.
                if (status == null || status.data == null) {
                    Logger.error(TAG, "onSuccess, status or data is null !");
                    fail();
                    return;
                }
                String value = status.data.value;
                if (CommonUtil.isEmpty(value)) {
                    Logger.error(TAG, "onSuccess, value is empty !");
                    fail();
                    return;
                }
                
                // Only a value equal to "on" counts as enabled; any other non-empty value, such as
                // "off", still reports success, with false.
                boolean enable = CommonUtil.equalsSafe(value, "on");
                callback.queryVipStatusSuccess(enable);
            }
        });
    }
    
    private void fail() {
        callback.queryVipStatusFailed();
    }
    
    @Override
    public String getTaskTag() {
        return TAG;
    }
}
