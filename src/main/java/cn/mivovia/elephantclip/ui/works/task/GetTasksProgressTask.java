/*
 * Polls the progress of a set of task ids on a repeating schedule and passes each non-empty result
 * list to an IGetTasksProgressListener. onStart cancels any earlier schedule, clears isCanceled
 * and has ThreadPoolUtil run getTasksProgress after DELAY_TIME and then every PERIOD. onCancel
 * sets the flag and stops the schedule. Each tick reads mIds again, so setmIds changes the ids for
 * later requests without a restart. Failures and empty replies are only logged; the listener is
 * told only about results, and polling keeps going.
 */
package cn.mivovia.elephantclip.ui.works.task;

import cn.mivovia.elephantclip.ui.works.bean.TasksProgressResponseBean;
import cn.mivovia.elephantclip.ui.works.callback.IGetTasksProgressListener;
import cn.mivovia.elephantclip.ui.works.http.GetTasksProgressHttpEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import http.request.HttpClient;
import http.request.HttpCallback;
import app.task.Cancelable;
import app.task.ThreadPoolUtil;
import app.util.CommonUtil;
import app.util.Logger;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class GetTasksProgressTask extends BaseTask {

    /**
     * Milliseconds between ticks.
     */
    public static final long PERIOD = 2000;
    /**
     * Milliseconds before the first tick; together with PERIOD, requests go out about 1 s, 3 s and
     * 5 s after onStart.
     */
    public static final long DELAY_TIME = 1000;

    public List<Integer> mIds;
    public IGetTasksProgressListener mListener;
    public boolean isCanceled;
    public Cancelable mCancelable;

    public GetTasksProgressTask(List<Integer> ids, IGetTasksProgressListener listener) {
        mIds = ids;
        mListener = listener;
    }

    private void getTasksProgress() {
        // Stops a tick that the scheduler still runs after onCancel has set the flag.
        if (isCanceled) {
            return;
        }

        GetTasksProgressHttpEvent event = new GetTasksProgressHttpEvent();
        // Reads the field at every tick, so ids replaced through setmIds take effect from the next
        // request.
        event.setmIds(mIds);
        HttpClient.getInstance().request(event, new HttpCallback() {

            @Override
            public void onSuccess(Object arg) {
                String response = (String) arg;
                Logger.info(getTaskTag(), "onResponseSuccess");

                if (CommonUtil.isEmpty(response)) {
                    Logger.warn(getTaskTag(), "onResponseSuccess but response is null");
                    // Returns without telling the listener; the next tick tries again.
                    return;
                }

                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    TasksProgressResponseBean bean = JSON.toJavaObject(jsonObject, TasksProgressResponseBean.class);
                    if (bean == null) {
                        Logger.warn(getTaskTag(), "onResponseSuccess but bean is null");
                        return;
                    }

                    if (PayResultActivity.Utils.isEmpty(bean.data)) {
                        Logger.warn(getTaskTag(), "onResponseSuccess but list is empty");
                        return;
                    }

                    // Called on every tick that returns a non-empty list, so the listener gets
                    // repeated updates until it cancels the task.
                    mListener.onGetTasksProgressSuccess(bean.data);
                } catch (JSONException e) {
                    Logger.info(getTaskTag(), "onResponse error");
                }
            }

            @Override
            public void onFailed(int code, String error) {
                // Only logged; the schedule keeps running and the next tick retries.
                Logger.info(getTaskTag(), "onResponse Failed");
            }
        });
    }

    public List<Integer> getmIds() {
        return mIds;
    }

    @Override
    public void onCancel() {
        super.onCancel();
        isCanceled = true;
        // Skips cancel when the handle reports that it is already canceled.
        if (mCancelable != null && !mCancelable.isCanceled()) {
            mCancelable.cancel();
        }
    }

    @Override
    public void onStart() {
        // Stops a previous schedule first, so calling onStart twice leaves only one polling loop.
        if (mCancelable != null) {
            mCancelable.cancel();
        }

        isCanceled = false;
        mCancelable = ThreadPoolUtil.scheduleRepeating(new Runnable() {
            @Override
            public void run() {
                getTasksProgress();
            }
        }, DELAY_TIME, PERIOD, TimeUnit.MILLISECONDS);
    }

    public void setmIds(List<Integer> ids) {
        this.mIds = ids;
    }

    @Override
    public String getTaskTag() {
        return "GetTasksProgressTask";
    }
}
