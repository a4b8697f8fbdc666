/*
 * Request that starts a removal job. The caller fills the fields through the setters; the HTTP
 * layer then reads getServiceUrl, getBaseUrl and the annotated getters. getPostData builds a JSON
 * body from the current field values each time it is called.
 */
package cn.mivovia.elephantclip.ui.editing.video.dewatermark.http;

import cn.mivovia.elephantclip.http.APIStore;
import cn.mivovia.elephantclip.ui.editing.video.dewatermark.bean.WaterMarkBitMap;
import cn.mivovia.elephantclip.ui.editing.video.dewatermark.bean.WatermarkLocation;

import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.ability.component.http.ParamPlace;

import app.util.CommonUtil;
import http.request.HttpEvent;
import http.request.RequestParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 水印移除，开始事件
 */
public class StartDeWatermarkHttpEvent extends HttpEvent {

    /**
     * Resource id of the source, also sent as projectId when mProjectId is empty.
     */
    public String mFileCode;
    public String mProjectId;
    public String mType;
    public String mRmType;

    public List<WatermarkLocation> mLocations;
    public List<WaterMarkBitMap> mMarkBitMaps;

    @Override
    public String getServiceUrl() {
        return "rmmark-api/api/rmmark";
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
     * Builds the body fresh from the getters, so every field must be set before the request reads
     * postData.
     */
    private String getParam(){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("resourceId", getmFileCode());
        // Falls back to the file code, so the body always carries a projectId key: with mProjectId
        // empty and mFileCode abc, projectId is abc.
        if (CommonUtil.isNotEmpty(getmProjectId())) {
            map.put("projectId", getmProjectId());
        } else {
            map.put("projectId", getmFileCode());
        }
        map.put("type", getmType());
        map.put("rmType", getmRmType());
        // locations and mask are added only when the helper reports the list as not empty; the
        // bitmaps travel under the key mask, not under a name matching the field.
        if (PayResultActivity.Utils.isNotEmpty(getmLocations())){
            map.put("locations", getmLocations());
        }
        if (PayResultActivity.Utils.isNotEmpty(getmMarkBitMaps())){
            map.put("mask", getmMarkBitMaps());
        }
        return PayResultActivity.Utils.toJson(map);
    }

    @RequestParam(paramName = "postData", paramPlace = ParamPlace.BODY_JSON)
    public String getPostData() {
        return getParam();
    }


    public String getmFileCode() {
        return mFileCode;
    }

    public void setmFileCode(String mFileCode) {
        this.mFileCode = mFileCode;
    }

    public String getmProjectId() {
        return mProjectId;
    }

    public void setmProjectId(String mProjectId) {
        this.mProjectId = mProjectId;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public String getmRmType() {
        return mRmType;
    }

    public void setmRmType(String mRmType) {
        this.mRmType = mRmType;
    }

    public List<WatermarkLocation> getmLocations() {
        return mLocations;
    }

    public void setmLocations(List<WatermarkLocation> mLocations) {
        this.mLocations = mLocations;
    }

    public List<WaterMarkBitMap> getmMarkBitMaps() {
        return mMarkBitMaps;
    }

    public void setmMarkBitMaps(List<WaterMarkBitMap> mMarkBitMaps) {
        this.mMarkBitMaps = mMarkBitMaps;
    }
}
