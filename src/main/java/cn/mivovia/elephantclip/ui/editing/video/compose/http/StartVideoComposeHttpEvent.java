/*
 * Request that starts a server-side video composition. The clip list, resource id and project id
 * are gathered into one map, which becomes the postData JSON body. Its Content-Type header is
 * fixed to JSON in UTF-8. Both values are exposed through @RequestParam getters, which the HTTP
 * layer reads when it sends the request.
 */
package cn.mivovia.elephantclip.ui.editing.video.compose.http;

import cn.mivovia.elephantclip.http.APIStore;
import cn.mivovia.elephantclip.ui.editing.video.compose.bean.Interval;

import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.ability.component.http.ParamPlace;

import http.request.RequestParam;
import http.request.HttpEvent;
import app.util.CommonUtil;

import java.util.HashMap;
import java.util.List;

public class StartVideoComposeHttpEvent extends HttpEvent {

    public String resourceId;

    public String projectId;

    public List<Interval> clips;

    private String getParam() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("clips", getClips());
        map.put("resourceId", getResourceId());
        // An empty or null project id falls back to the resource id: with projectId null and
        // resourceId "r1", both keys are sent as "r1".
        if (CommonUtil.isNotEmpty(getProjectId())) {
            map.put("projectId", getProjectId());
        } else {
            map.put("projectId", getResourceId());
        }
        return PayResultActivity.Utils.toJson(map);
    }

    @Override
    public String getServiceUrl() {
        return "rmmark-api/api/compositeVideo";
    }

    /**
     * Rebuilt on every call, so setters called before sending take effect.
     */
    @RequestParam(paramName = "postData", paramPlace = ParamPlace.BODY_JSON)
    public String getPostData() {
        return getParam();
    }

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    public String getResourceId() {
        return this.resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getProjectId() {
        return this.projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    /**
     * Marks the JSON body as UTF-8.
     */
    @RequestParam(paramName = "Content-Type", paramPlace = ParamPlace.HEADER)
    public String getContentType() {
        return "application/json;charset=UTF-8";
    }

    public void setClips(List<Interval> clips) {
        this.clips = clips;
    }

    public List<Interval> getClips() {
        return clips;
    }
}
