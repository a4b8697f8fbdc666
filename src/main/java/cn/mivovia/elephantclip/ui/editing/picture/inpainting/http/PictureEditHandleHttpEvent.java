/*
 * Describes a request to the versioned inpainting endpoint under APIStore.BASE_URL for editing a
 * picture with a mask. The JSON body always contains projectId and mask. It includes image and
 * resourceId only when they are non-empty. PayResultActivity.Utils.toJson serializes the body,
 * which is sent as postData with a JSON Content-Type header.
 */
package cn.mivovia.elephantclip.ui.editing.picture.inpainting.http;

import cn.mivovia.elephantclip.http.APIStore;

import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.ability.component.http.ParamPlace;

import http.request.HttpEvent;
import http.request.RequestParam;

import app.util.CommonUtil;

import java.util.HashMap;

/**
 * @description: 图片编辑
 **/
public class PictureEditHandleHttpEvent extends HttpEvent {

    public final String projectId;
    public String image;
    public String resourceId;
    public String mask;

    public PictureEditHandleHttpEvent(String image, String resourceId, String mask, String projectId) {
        this.image = image;
        this.resourceId = resourceId;
        this.mask = mask;
        this.projectId = projectId;
    }

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    public String getParam() {
        HashMap<String, String> param = new HashMap<>();
        param.put("projectId", projectId);
        // Example: an empty image with resourceId "r1" gives a body holding projectId, resourceId
        // and mask but no image key.
        if (CommonUtil.isNotEmpty(image)) {
            param.put("image", image);
        }
        if (CommonUtil.isNotEmpty(resourceId)) {
            param.put("resourceId", resourceId);
        }
        // mask is put as given, with newlines kept, and is included even when null.
        param.put("mask", mask);
        return PayResultActivity.Utils.toJson(param);
    }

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
        return "rmmark-api/api/v032/inpainting";
    }
}
