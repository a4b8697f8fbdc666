/*
 * Removes several works of one type with a single DELETE request and reports the result to an
 * IDeleteWorksListener. onStart turns each value of the SparseArray into a WorksDeleteBean that
 * carries the shared type, then hands the list to a BatchDeleteWorksHttpEvent. The callback counts
 * the reply as a success only when its "code" field is "1". Empty bodies, unparsable JSON, other
 * codes and transport errors all end in onDeleteWorksFailed.
 */
package cn.mivovia.elephantclip.ui.works.task;

import android.util.SparseArray;

import cn.mivovia.elephantclip.http.CheckLoginHttpRequestCallback;
import cn.mivovia.elephantclip.ui.works.bean.WorksDeleteBean;
import cn.mivovia.elephantclip.ui.works.callback.IDeleteWorksListener;
import cn.mivovia.elephantclip.ui.works.http.BatchDeleteWorksHttpEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import http.request.HttpClient;
import app.util.CommonUtil;
import app.util.Logger;

import java.util.ArrayList;

public class BatchDeleteWorksTask extends BaseTask {

    public static final String TAG = "BatchDeleteWorksTask";

    /**
     * Only the values, which are project ids, go into the request; the keys are never read here.
     */
    public SparseArray<String> projectIdMap;
    public String type;
    public IDeleteWorksListener listener;

    public BatchDeleteWorksTask(String type, SparseArray<String> projectIdMap, IDeleteWorksListener listener) {
        this.type = type;
        this.projectIdMap = projectIdMap;
        this.listener = listener;
    }

    @Override
    public void onStart() {
        // A null or empty map returns without sending a request and without calling the listener,
        // so a caller must not wait for a callback in that case.
        if (projectIdMap == null || projectIdMap.size() == 0) {
            return;
        }

        ArrayList<WorksDeleteBean> deleteList = new ArrayList<>();
        // Walks by index with valueAt, so beans follow the SparseArray's ascending key order; for
        // example, keys {5:"a", 2:"b"} give beans for "b" and then "a".
        for (int i = 0; i < projectIdMap.size(); i++) {
            WorksDeleteBean bean = new WorksDeleteBean();
            bean.type = type;
            bean.projectId = projectIdMap.valueAt(i);
            deleteList.add(bean);
        }

        BatchDeleteWorksHttpEvent event = new BatchDeleteWorksHttpEvent();
        event.setDeleteProjectsModel(deleteList);
        event.setMethod("DELETE");
        HttpClient.getInstance().request(event, new CheckLoginHttpRequestCallback() {

            @Override
            public void onResponseSuccess(Object arg) {
                String response = (String) arg;
                Logger.info(getTaskTag(), "onResponseSuccess");
                if (CommonUtil.isEmpty(response)) {
                    Logger.warn(getTaskTag(), "onResponseSuccess but response is null");
                    listener.onDeleteWorksFailed();
                    return;
                }

                try {
                    JSONObject json = JSON.parseObject(response);
                    if (json == null) {
                        Logger.warn(getTaskTag(), "onResponseSuccess but json is null");
                        listener.onDeleteWorksFailed();
                        return;
                    }

                    // getString turns a numeric 1 into "1" as well, so both forms pass; a missing
                    // code gives null, which fails the comparison.
                    if (!CommonUtil.equalsSafe(json.getString("code"), "1")) {
                        Logger.warn(getTaskTag(), "onResponseSuccess but code is not 1");
                        listener.onDeleteWorksFailed();
                        return;
                    }

                    // Passes -1 where the single-item DeleteWorksTask passes a list position,
                    // since this request covers several items.
                    listener.onDeleteWorksSuccess(-1);
                } catch (JSONException ignore) {
                    // A body that is not valid JSON is reported as an ordinary failure and is not
                    // rethrown.
                    listener.onDeleteWorksFailed();
                }
            }

            @Override
            public void onFailed(int code, String error) {
                Logger.warn(getTaskTag(), "onFailed " + error);
                listener.onDeleteWorksFailed();
            }
        });
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }
}
