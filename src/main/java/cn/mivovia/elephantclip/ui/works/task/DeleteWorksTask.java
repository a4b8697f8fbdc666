/*
 * Deletes one work by project id and type with a DELETE request and reports the outcome to an
 * IDeleteWorksListener. The reply must have a non-empty body, parse as JSON and carry a "code" of
 * "1"; anything else, including transport errors, calls onDeleteWorksFailed. On success it first
 * passes the project id to PayResultActivity.Utils.removePreference. It then reports mPosition so
 * the caller can drop that row.
 */
package cn.mivovia.elephantclip.ui.works.task;

import cn.mivovia.elephantclip.http.CheckLoginHttpRequestCallback;
import cn.mivovia.elephantclip.ui.works.callback.IDeleteWorksListener;
import cn.mivovia.elephantclip.ui.works.http.DeleteWorksHttpEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import http.request.HttpClient;
import app.util.CommonUtil;
import app.util.Logger;

public class DeleteWorksTask extends BaseTask {

    public static final String TAG = "DeleteWorksTask";

    public String mProjectId;
    public String mType;
    public IDeleteWorksListener mListener;
    /**
     * List position that is only echoed back in onDeleteWorksSuccess; the task does not read it
     * for anything else.
     */
    public int mPosition;

    public DeleteWorksTask(IDeleteWorksListener listener, String projectId, String type, int position) {
        mListener = listener;
        mProjectId = projectId;
        mType = type;
        mPosition = position;
    }

    @Override
    public void onStart() {
        DeleteWorksHttpEvent event = new DeleteWorksHttpEvent();
        event.setProjectId(mProjectId);
        event.setType(mType);
        event.setMethod("DELETE");
        HttpClient.getInstance().request(event, new CheckLoginHttpRequestCallback() {

            @Override
            public void onResponseSuccess(Object arg) {
                String response = (String) arg;
                Logger.info(getTaskTag(), "onResponseSuccess");
                if (CommonUtil.isEmpty(response)) {
                    Logger.warn(getTaskTag(), "onResponseSuccess but response is null");
                    mListener.onDeleteWorksFailed();
                    return;
                }

                try {
                    JSONObject json = JSON.parseObject(response);
                    if (json == null) {
                        Logger.warn(getTaskTag(), "onResponseSuccess but json is null");
                        mListener.onDeleteWorksFailed();
                        return;
                    }

                    // A missing code yields null and fails the comparison, the same as any value
                    // other than "1".
                    if (!CommonUtil.equalsSafe(json.getString("code"), "1")) {
                        Logger.warn(getTaskTag(), "onResponseSuccess but code is not 1");
                        mListener.onDeleteWorksFailed();
                        return;
                    }

                    // Runs before the listener is told, so this step has finished by the time the
                    // caller updates its list; no failure path reaches it.
                    PayResultActivity.Utils.removePreference(mProjectId);
                    mListener.onDeleteWorksSuccess(mPosition);
                } catch (JSONException ignore) {
                    // Unparsable JSON is reported as a normal delete failure.
                    mListener.onDeleteWorksFailed();
                }
            }

            @Override
            public void onFailed(int code, String error) {
                // The numeric code is ignored; only the error text is logged before failure is
                // reported.
                Logger.warn(getTaskTag(), "onFailed " + error);
                mListener.onDeleteWorksFailed();
            }
        });
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }
}
