/*
 * Describes a request to the inpainting endpoint under APIStore.BASE_URL whose JSON body carries
 * fileCode and mask. getParam builds that body, and PayResultActivity.Utils.toJson serializes it.
 * The Content-Type is declared as JSON in UTF-8 through an annotated getter.
 */
package cn.mivovia.elephantclip.ui.editing.picture.inpainting.http;

import cn.mivovia.elephantclip.http.APIStore;

import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.ability.component.http.ParamPlace;

import http.request.HttpEvent;
import http.request.RequestParam;

import java.util.HashMap;

/**
 * @description: 图片修复
 **/
public class InpaintingPictureHttpEvent extends HttpEvent {

    public String fileCode;
    public String mask;

    public InpaintingPictureHttpEvent(String fileCode, String mask) {
        this.fileCode = fileCode;
        this.mask = mask;
    }

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    public String getParam() {
        HashMap<String, String> param = new HashMap<>();
        param.put("fileCode", fileCode);
        // All newline characters are removed from mask before serialization, so "ab\ncd" becomes
        // "abcd". A null mask throws NullPointerException here.
        param.put("mask", mask.replaceAll("\n",""));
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
        return "rmmark-api/api/inpainting";
    }
}
