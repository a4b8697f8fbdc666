/*
 * Describes the request that starts subtitle removal. Its JSON body holds color, threshold,
 * expend, resourceId, projectId and the locations list, and a JSON content-type header is
 * attached. Both values are exposed through methods annotated with RequestParam, which tells the
 * HTTP layer where each value goes. The body is rebuilt from the fields each time getPostData is
 * read, so every setter must run before sending.
 */
package cn.mivovia.elephantclip.ui.editing.video.removesubtitle.http;

import cn.mivovia.elephantclip.http.APIStore;
import cn.mivovia.elephantclip.ui.editing.video.removesubtitle.bean.LocationItem;

import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.ability.component.http.ParamPlace;

import http.request.HttpEvent;
import http.request.RequestParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoRemoveSubtitleHttpEvent extends HttpEvent {

    public String projectId;
    public String resourceId;
    public int threshold;
    public int expend;
    public String color;
    public List<LocationItem> locations;

    /**
     * Starting with an empty list means the body carries an empty locations array, not null,
     * unless setLocations is given null.
     */
    public VideoRemoveSubtitleHttpEvent() {
        locations = new ArrayList<>();
    }

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    @Override
    public String getServiceUrl() {
        return "rmmark-api/api/subtitles/remove";
    }

    /**
     * The annotation places this value in the JSON body. Because the text is computed on demand,
     * later changes to the fields still show up if they happen before the request reads it.
     */
    @RequestParam(paramName = "postData", paramPlace = ParamPlace.BODY_JSON)
    public String getPostData() {
        return getParam();
    }

    /**
     * Sent as a header so the server reads the body as UTF-8 JSON.
     */
    @RequestParam(paramName = "Content-Type", paramPlace = ParamPlace.HEADER)
    public String getContentType() {
        return "application/json;charset=UTF-8";
    }

    private String getParam() {
        // The initial capacity of 1 only sizes the map at the start; it grows to hold the six
        // entries. A HashMap keeps no fixed key order, so the key order in the body can vary.
        Map<String, Object> map = new HashMap<>(1);
        map.put("color", getColor());
        map.put("threshold", getThreshold());
        map.put("expend", getExpend());
        map.put("resourceId", getResourceId());
        map.put("projectId", getProjectId());
        // The list of LocationItem objects goes in as is, so each item's public fields are
        // serialized as an element of the locations array.
        map.put("locations", getLocations());
        // Serialization is delegated to the toJson helper on PayResultActivity.Utils; whatever
        // that helper returns becomes the request body.
        String body = PayResultActivity.Utils.toJson(map);
        return body;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getExpend() {
        return expend;
    }

    public void setExpend(int expend) {
        this.expend = expend;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public List<LocationItem> getLocations() {
        return locations;
    }

    public void setLocations(List<LocationItem> locations) {
        this.locations = locations;
    }
}
