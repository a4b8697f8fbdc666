/*
 * Polls the compose service for a job's status until it ends. onStart schedules
 * getVideoComposeResult every second, after a one-second delay, and each tick sends an
 * asynchronous GET for the job id. Replies move shared state: mFailedTimes counts failures in a
 * row, mCurrentRate holds the highest rate reported so far, and isEnd marks that a final outcome
 * has been given. The run ends when the status is success, when failures exceed RETRY_TIMES, or
 * when onCancel is called. Each of these cancels the schedule, and the listener hears of success
 * or failure only once.
 */
package cn.mivovia.elephantclip.ui.editing.video.compose.task;

import cn.mivovia.elephantclip.ui.editing.video.compose.bean.VideoComposeResponseBean;
import cn.mivovia.elephantclip.ui.editing.video.compose.bean.VideoComposeStatusBean;
import cn.mivovia.elephantclip.ui.editing.video.compose.callback.IVideoComposeListener;
import cn.mivovia.elephantclip.ui.editing.video.compose.http.GetVideoComposeResultHttpEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import http.request.HttpCallback;
import app.task.Cancelable;
import app.task.ThreadPoolUtil;
import app.util.Logger;
import app.util.CommonUtil;
import http.request.HttpClient;

import java.util.concurrent.TimeUnit;

public class VideoComposeProgressTask extends BaseTask {

    public static final String TAG = "VideoComposeProgressTask";

    /**
     * Handle of the repeating schedule; cancelling it stops new polls, but requests already sent
     * still answer.
     */
    public Cancelable mCancelable;

    public IVideoComposeListener listener;

    public String id;

    /**
     * 排队状态
     */
    public static final String QUEUING = "queuing";

    /**
     * 完成状态
     */
    public static final String SUCCESS = "success";

    /**
     * 处理状态
     */
    public static final String WORKING = "working";

    /**
     * Starts at 0, so a rate that parses to 0 or fails to parse is never reported.
     */
    public int mCurrentRate = 0;

    /**
     * Checked in every reply path, because requests sent before the end can answer after it;
     * without it the listener could get calls after success, failure or cancel.
     */
    public boolean isEnd;

    /**
     * Reset to 0 on every success, working or queuing reply, so only failures in a row add up.
     */
    public int mFailedTimes = 0;

    public static final int RETRY_TIMES = 3;

    public static final long DELAY_TIME = 1000L;

    public static final long PERIOD = 1000L;

    public VideoComposeProgressTask(IVideoComposeListener listener, String id) {
        this.listener = listener;
        this.id = id;
    }

    @Override
    public void onStart() {
        // A second onStart drops the earlier schedule, so two pollers never run at once.
        if (mCancelable != null) {
            mCancelable.cancel();
        }
        isEnd = false;
        mCancelable = ThreadPoolUtil.scheduleRepeating(new Runnable() {
            @Override
            public void run() {
                getVideoComposeResult();
            }
        }, DELAY_TIME, PERIOD, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onCancel() {
        super.onCancel();
        // onCancel zeroes the counters; onStart leaves them as they are.
        mCurrentRate = 0;
        mFailedTimes = 0;
        if (mCancelable != null && !mCancelable.isCanceled()) {
            mCancelable.cancel();
        }
        isEnd = true;
    }

    private void doFailed() {
        mFailedTimes++;
        // With RETRY_TIMES 3, failures 1 to 3 only raise the count, and the fourth in a row
        // reports failure, cancels the schedule and sets isEnd.
        if (mFailedTimes > RETRY_TIMES) {
            // Keeps failure from being reported after the run has already ended.
            if (isEnd) {
                Logger.warn(getTaskTag(), "is ended");
                return;
            }
            listener.onVideoComposeFailed();
            if (mCancelable != null && !mCancelable.isCanceled()) {
                mCancelable.cancel();
            }
            isEnd = true;
        }
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }

    private void getVideoComposeResult() {
        // With no listener the tick returns without sending and without counting a failure, and
        // the schedule keeps running.
        if (listener == null) {
            Logger.warn(getTaskTag(), "getVideoComposeResult: task is null");
            return;
        }
        GetVideoComposeResultHttpEvent request = new GetVideoComposeResultHttpEvent();
        request.setmTaskId(id);
        request.setMethod("GET");
        HttpClient.getInstance().request(request, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                String s = (String) o;
                Logger.info(getTaskTag(), "onSuccess");
                // Replies that arrive after the run ended are ignored and count no failure.
                if (isEnd) {
                    Logger.warn(getTaskTag(), "is ended");
                    return;
                }
                if (CommonUtil.isEmpty(s)) {
                    Logger.warn(getTaskTag(), "onFailed: s is empty");
                    doFailed();
                    return;
                }
                try {
                    JSONObject jsonObject = JSON.parseObject(s);
                    // An empty reply, a null bean, a missing data object, an empty status, an
                    // unknown status or a JSONException each count as one failure.
                    VideoComposeResponseBean response = JSON.toJavaObject(jsonObject, VideoComposeResponseBean.class);
                    if (response == null) {
                        Logger.warn(getTaskTag(), "onFailed: response is null");
                        doFailed();
                        return;
                    }
                    VideoComposeStatusBean statusBean = response.data;
                    if (statusBean == null) {
                        Logger.warn(getTaskTag(), "onFailed: status is null");
                        doFailed();
                        return;
                    }
                    String status = statusBean.status;
                    if (CommonUtil.isEmpty(status)) {
                        Logger.warn(getTaskTag(), "onFailed: status is empty");
                        doFailed();
                        return;
                    }

                    // Success is final: the listener gets the status bean once, then polling
                    // stops.
                    if (CommonUtil.equalsSafe(status, SUCCESS)) {
                        mFailedTimes = 0;
                        if (isEnd) {
                            Logger.warn(getTaskTag(), "is ended");
                            return;
                        }
                        listener.onVideoComposeSuccess(statusBean);
                        if (mCancelable != null && !mCancelable.isCanceled()) {
                            mCancelable.cancel();
                        }
                        isEnd = true;
                    } else if (CommonUtil.equalsSafe(status, WORKING)) {
                        mFailedTimes = 0;
                        // Progress is reported only when it rises: after 30, a reply of 40 reports
                        // 40, and a later 30 or 40 reports nothing.
                        int rate = PayResultActivity.Utils.parseInt(statusBean.rate, 0);
                        if (rate > mCurrentRate) {
                            mCurrentRate = rate;
                            if (isEnd) {
                                Logger.warn(getTaskTag(), "is ended");
                                return;
                            }
                            listener.onVideoComposeProgress(rate);
                        }
                    } else if (CommonUtil.equalsSafe(status, QUEUING)) {
                        // Queuing counts as healthy, so it clears the failure count without
                        // telling the listener.
                        mFailedTimes = 0;
                        Logger.info(getTaskTag(), "queuing !!!");
                    } else {
                        // Any other status counts as a failure, not as an end, so four in a row
                        // are needed before failure is reported.
                        doFailed();
                        Logger.warn(getTaskTag(), "onFailed: other status");
                    }

                } catch (JSONException e) {
                    doFailed();
                }
            }

            @Override
            public void onFailed(int errorCode, String errorData) {
                Logger.info(getTaskTag(), "onFailed");
                if (isEnd) {
                    Logger.warn(getTaskTag(), "is ended");
                    return;
                }
                doFailed();
            }
        });
    }
}
