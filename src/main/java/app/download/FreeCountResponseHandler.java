/*
 * Turns the server's free-count reply into a FreeCountCallback result: transport errors and
 * unusable replies become onFailed, and a valid count becomes onSuccess.
 */
package app.download;

import http.request.HttpCallback;
import app.util.CommonUtil;
import app.util.Logger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayResultActivity;

public class FreeCountResponseHandler implements HttpCallback {

    public final FileDownloader.FreeCountCallback callback;

    public FreeCountResponseHandler(FileDownloader downloader, FileDownloader.FreeCountCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailed(int status, String s) {
        Logger.error("getFreeCount", "onFailed i = " + status + " ,s=" + s);

        callback.onFailed();
    }

    @Override
    public void onSuccess(Object result) {
        // The result is treated as a JSON string whose "data" field holds the count.
        String resultStr = (String) result;
        JSONObject jsonObject = JSON.parseObject(resultStr);
        String data = jsonObject.getString("data");
        if (CommonUtil.isEmpty(data)) {
            Logger.error("getFreeCount", "onFailed 失败");
            callback.onFailed();
            return;
        }
        Logger.debug("getFreeCount", "onSuccess result =" + resultStr);
        // With -1 as the fallback, only counts of zero or more are reported; for example, "3"
        // reports 3, while a negative result goes to onFailed.
        int count = PayResultActivity.Utils.parseInt(data, -1);
        if (count < 0) {
            callback.onFailed();
            return;
        }
        callback.onSuccess(count);
    }

}
