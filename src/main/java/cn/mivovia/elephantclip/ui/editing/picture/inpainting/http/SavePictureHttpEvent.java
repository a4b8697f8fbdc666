/*
 * Describes a request to the project picture save endpoint under APIStore.BASE_URL. It sends the
 * given image in a JSON body serialized with PayResultActivity.Utils.toJson, with a JSON
 * Content-Type header.
 */
package cn.mivovia.elephantclip.ui.editing.picture.inpainting.http;

import cn.mivovia.elephantclip.http.APIStore;

import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.ability.component.http.ParamPlace;

import http.request.HttpEvent;
import http.request.RequestParam;

import java.util.HashMap;

public class SavePictureHttpEvent extends HttpEvent {

    public String image;

    public SavePictureHttpEvent(String image) {
        this.image = image;
    }

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    public String getParam() {
        HashMap<String, String> param = new HashMap<>();
        param.put("image", image);
        // format is fixed to ".png" and projectId to an empty string, so only image differs
        // between requests.
        param.put("format", ".png");
        param.put("projectId", "");
        return PayResultActivity.Utils.toJson(param);
    }

    /**
     * The annotation sends this return value as the JSON body under the parameter name postData.
     */
    @RequestParam(paramName = "postData", paramPlace = ParamPlace.BODY_JSON)
    public String getPostData() {
        return getParam();
    }

    @RequestParam(paramName = "Content-Type", paramPlace = ParamPlace.HEADER)
    public String getContentType() {
        return "application/json;charset=UTF-8";
    }

    @Override
    public String getServiceUrl() {
        return "upload-file-service/api/project/pic/save";
    }
}
