/*
 * Handles the reply to the watermark list request. On success it parses the JSON body and fills
 * the dialog's grid with the URL strings under data. It then stores that same array string in the
 * waterMarks preference, which the dialog reads next time it opens. Failures are only logged.
 */
package app.watermark.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayResultActivity;

import app.util.CommonUtil;

import wheat.lang.text.util.FormatLog;
import http.request.HttpCallback;

import java.util.List;

public class WaterMarkHttpCallback implements HttpCallback {

    public final WaterMarkDialog dialog;

    public WaterMarkHttpCallback(WaterMarkDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFailed(int i, String s) {
        FormatLog.log("onFailed i = ", i, " ,s=", s, "WaterMarkDialog");
    }

    @Override
    public void onSuccess(Object o1) {
        String response = (String) o1;
        // An empty response, a body that parses to null, or an empty data list each end processing
        // early, leaving the grid and the cache unchanged.
        if (CommonUtil.isEmpty(response)) {
            return;
        }
        JSONObject jsonObject = JSON.parseObject(response);
        if (jsonObject == null) {
            return;
        }
        List<String> datas = JSON.parseArray(jsonObject.getString("data"), String.class);
        if (PayResultActivity.Utils.isEmpty(datas)) {
            return;
        }
        WaterMarkDialog.WaterMarkAdapter adapter = dialog.new WaterMarkAdapter(dialog.getContext(), datas);
        dialog.waterMarkList.setAdapter(adapter);
        // The cache is written only after the adapter is set, so a list rejected by the checks
        // above is never stored.
        PayResultActivity.Utils.putPreference("waterMarks", jsonObject.getString("data"));
    }
}
