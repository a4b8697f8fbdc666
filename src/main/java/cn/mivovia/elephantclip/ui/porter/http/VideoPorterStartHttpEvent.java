/*
 * Describes the request that starts an extraction from the user's content text. The content is
 * wrapped in a one-entry JSON object under the key content. That object becomes the request body,
 * sent with a JSON content-type header to the extract endpoint on the shared base URL. The
 * annotated getters supply these request parameters.
 */
package cn.mivovia.elephantclip.ui.porter.http;

import cn.mivovia.elephantclip.http.APIStore;

import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.ability.component.http.ParamPlace;

import http.request.HttpEvent;
import http.request.RequestParam;

import java.util.HashMap;

/**
 * 视频搬运HTTP事件，开始搬运
 *
 */
public class VideoPorterStartHttpEvent extends HttpEvent {

    public String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    private String getParam() {
        // Capacity 1 because the map only ever holds the content key; a null content is stored as
        // a null value.
        HashMap<String, Object> map = new HashMap<>(1);
        map.put("content", getContent());
        return PayResultActivity.Utils.toJson(map);
    }

    @Override
    public String getServiceUrl() {
        return "upload-file-service/api/file/extract";
    }

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    @RequestParam(paramName = "Content-Type", paramPlace = ParamPlace.HEADER)
    public String getContentType() {
        return "application/json;charset=UTF-8";
    }

    /**
     * This getter fills the JSON body, while the getter above fills the header.
     */
    @RequestParam(paramName = "postData", paramPlace = ParamPlace.BODY_JSON)
    public String getPostData() {
        return getParam();
    }
}
