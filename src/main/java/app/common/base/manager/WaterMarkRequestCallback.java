/*
 * Parses the HTTP response body as JSON, takes its "data" field and hands both the parsed string
 * list and the raw array text to the WaterMarkManager, which stores the text only when the list is
 * non-empty. A failed request or a parse error is only logged, so whatever list was stored before
 * stays in place.
 */
package app.common.base.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.util.CommonUtil;
import app.util.Logger;

import http.request.HttpCallback;

import java.util.List;

/**
 * @ClassName WaterMarkRequestCallback
 * @Description 水印库请求回调: {"code":1,"data":["<url>",…]} into the WaterMarkManager
 */
public class WaterMarkRequestCallback implements HttpCallback {

    public static final String TAG = "WaterMarkRequestCallback";

    public final WaterMarkManager manager;

    public WaterMarkRequestCallback(WaterMarkManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Object o) {
        String response = (String) o;
        if (CommonUtil.isEmpty(response) || manager == null) {
            return;
        }
        try {
            JSONObject jsonObject = JSON.parseObject(response);
            if (jsonObject == null) {
                return;
            }
            // The array is read as text because the manager stores this text, not the parsed list.
            String data = jsonObject.getString("data");
            List<String> list = JSON.parseArray(data, String.class);
            manager.setWaterMarks(list, data);
            // The list can be null when "data" is absent, which is logged as 0.
            Logger.info(TAG, "water marks: " + (list == null ? 0 : list.size()));
        } catch (Exception e) {
            Logger.errorWithCause(TAG, "parse water marks failed", e);
        }
    }

    @Override
    public void onFailed(int code, String message) {
        Logger.warn(TAG, "onFailed code = " + code + ", message = " + message);
    }
}
