/*
 * Request that starts subtitle extraction by posting JSON with the selected area as location, the
 * file code as resourceId, and a projectId. The two getters annotated with RequestParam supply the
 * Content-Type header and the JSON body; the body is rebuilt from the fields each time getPostData
 * is called, so the setters must run first.
 */
package cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.http;

import cn.mivovia.elephantclip.http.APIStore;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.Location;

import com.alipay.sdk.app.PayResultActivity;
import http.request.HttpEvent;
import http.request.RequestParam;
import com.calnolor.wheat.ability.component.http.ParamPlace;
import app.util.CommonUtil;

import java.util.HashMap;

/**
 * 去除(提取)字幕开始-接口
 */
public class StartExactSutitleHttpEvent extends HttpEvent {

    public Location locations;  //选取的区域
    public String fileCode;     //文件code
    public String projectId;    //工程文件id

    @RequestParam(paramName = "Content-Type", paramPlace = ParamPlace.HEADER)
    public String getContentType() {
        return "application/json;charset=UTF-8";
    }

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    @Override
    public String getServiceUrl() {
        return "rmmark-api/api/extractSubtitles";
    }

    @RequestParam(paramName = "postData", paramPlace = ParamPlace.BODY_JSON)
    public String getPostData() {
        return getParam();
    }

    private String getParam() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("location", getLocations());
        params.put("resourceId", getFileCode());
        // When getProjectId fails CommonUtil.isNotEmpty, the file code is sent as projectId too,
        // so fileCode f1 with no project id gives projectId f1.
        if(CommonUtil.isNotEmpty(getProjectId())){
            params.put("projectId", getProjectId());
        }else{
            params.put("projectId", getFileCode());
        }
        return PayResultActivity.Utils.toJson(params);
    }

    public String getFileCode() {
        return fileCode;
    }

    public void setFileCode(String fileCode) {
        this.fileCode = fileCode;
    }

    public Location getLocations() {
        return locations;
    }

    public void setLocations(Location locations) {
        this.locations = locations;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }
}
