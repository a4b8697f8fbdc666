/*
 * Asks for the progress of a set of tasks. The caller sets the task ids, and the request then
 * carries a JSON content-type header and a JSON body that getParam builds from those ids. Both
 * parts come from annotated getters that the request framework reads.
 */
package cn.mivovia.elephantclip.ui.works.http;

import cn.mivovia.elephantclip.http.APIStore;

import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.ability.component.http.ParamPlace;

import http.request.HttpEvent;
import http.request.RequestParam;

import java.util.HashMap;
import java.util.List;

public class GetTasksProgressHttpEvent extends HttpEvent {

    public List<Integer> mIds;

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    @Override
    public String getServiceUrl() {
        return "rmmark-api/api/user/task/progress";
    }

    /**
     * Sent as a header that declares the body as UTF-8 JSON.
     */
    @RequestParam(paramName = "Content-Type", paramPlace = ParamPlace.HEADER)
    public String getContentType() {
        return "application/json;charset=UTF-8";
    }

    private String getParam() {
        // The map is built fresh on each call, so any change to mIds made before sending still
        // reaches the body; for example, ids 3 and 7 give {"ids":[3,7]}.
        HashMap<String, Object> mParams = new HashMap<>();
        // ids is added only when Utils.isNotEmpty accepts the list; otherwise the body is {}.
        if (PayResultActivity.Utils.isNotEmpty(getmIds())) {
            mParams.put("ids", getmIds());
        }
        return PayResultActivity.Utils.toJson(mParams);
    }

    @RequestParam(paramName = "postData", paramPlace = ParamPlace.BODY_JSON)
    public String getPostData() {
        return getParam();
    }

    public List<Integer> getmIds() {
        return mIds;
    }

    public void setmIds(List<Integer> mIds) {
        this.mIds = mIds;
    }
}
