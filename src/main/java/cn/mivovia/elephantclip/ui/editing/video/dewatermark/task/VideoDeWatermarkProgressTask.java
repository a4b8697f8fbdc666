/*
 * Polls the removal job's status once a second, starting a second after onStart, until the job
 * succeeds, comes back unidentified or fails too often. Each tick builds a
 * GetDeWatermarkResultHttpEvent with the id held in the shared entry's endTime, parses the reply
 * with fastjson and branches on data.status. Results go back through mCallback, the owning process
 * task. isEnd and mCancelable are shared by the tick, the HTTP callbacks, doFailed and onCancel,
 * and every finishing path sets isEnd and stops the schedule so that late replies are ignored.
 */
package cn.mivovia.elephantclip.ui.editing.video.dewatermark.task;

import cn.mivovia.elephantclip.ui.editing.video.dewatermark.bean.DeWatermarkResponseBean;
import cn.mivovia.elephantclip.ui.editing.video.dewatermark.bean.DeWatermarkStatusBean;
import cn.mivovia.elephantclip.ui.editing.video.dewatermark.bean.DeWatermarkSuccessBean;
import cn.mivovia.elephantclip.ui.editing.video.dewatermark.bean.DeWatermarkWorkingBean;
import cn.mivovia.elephantclip.ui.editing.video.dewatermark.callback.IVideoDeWatermarkCallback;
import cn.mivovia.elephantclip.ui.editing.video.dewatermark.http.GetDeWatermarkResultHttpEvent;
import cn.mivovia.elephantclip.ui.editing.video.task.BaseVideoEditingTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayResultActivity;

import app.task.Cancelable;
import app.task.ThreadPoolUtil;
import app.util.CommonUtil;
import app.util.Logger;
import http.request.HttpCallback;
import http.request.HttpClient;

import java.util.concurrent.TimeUnit;

/**
 * 定时轮询去水印任务的状态，更新进度
 */
public class VideoDeWatermarkProgressTask extends BaseVideoEditingTask {

    public static final String TAG = "VideoDeWatermarkProgressTask";

    // 轮询间隔与首次延迟，毫秒
    public static final long PERIOD = 1000;
    /**
     * The first poll fires DELAY_TIME ms after onStart, then one every PERIOD ms; with both at
     * 1000, queries go out at about 1 s, 2 s, 3 s.
     */
    public static final long DELAY_TIME = 1000;
    public static final String WORKING = "working";
    public static final String QUEUING = "queuing";
    public static final String SUCCESS = "success";
    /**
     * Highest rate reported so far; since it starts at 0, a rate of 0 is never reported.
     */
    public int mCurrentRate = 0;
    public static final int RETRY_TIMES = 3;
    /**
     * Consecutive failed polls; a working reply, a queuing reply or a complete success reply
     * resets it.
     */
    public int mFailedTimes = 0;
    public boolean isEnd;
    public Cancelable mCancelable;

    public VideoDeWatermarkProgressTask(IVideoDeWatermarkCallback callback) {
        super(callback);
    }

    @Override
    public void onStart() {
        // Cancels a schedule left over from an earlier start, so a restart does not leave two
        // schedules polling.
        if (mCancelable != null) {
            mCancelable.cancel();
        }
        // Cleared before scheduling, or the first replies would be dropped as already ended.
        isEnd = false;
        mCancelable = ThreadPoolUtil.scheduleRepeating(new Runnable() {
            @Override
            public void run() {
                getDeWatermarkResult();
            }
        }, DELAY_TIME, PERIOD, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onCancel() {
        super.onCancel();
        // Resetting the counters lets a later onStart begin with a clean failure count and rate.
        mCurrentRate = 0;
        mFailedTimes = 0;
        if (mCancelable != null && !mCancelable.isCanceled()) {
            mCancelable.cancel();
        }
        isEnd = true;
    }

    private void doFailed() {
        // Counts before checking: with RETRY_TIMES 3, the first three failures only raise the
        // count to 1, 2 and 3, and the fourth (4 > 3) reports failure.
        mFailedTimes++;
        if (mFailedTimes > RETRY_TIMES) {
            // A result already delivered, or a cancellation, takes precedence over a late failure,
            // although the count above still grew.
            if (isEnd) {
                return;
            }
            ((IVideoDeWatermarkCallback)mCallback).onVideoDeWatermarkFailed();
            if (mCancelable != null && !mCancelable.isCanceled()) {
                mCancelable.cancel();
            }
            isEnd = true;
        }
    }

    private void getDeWatermarkResult() {
        // Without a callback or entry there is no id to ask for, so this tick is skipped and the
        // schedule tries again next period.
        if (mCallback != null && mCallback.getVideoEditData() != null) {
            GetDeWatermarkResultHttpEvent event = new GetDeWatermarkResultHttpEvent();
            event.setmTaskId(mCallback.getVideoEditData().endTime);
            event.setMethod("GET");
            HttpClient.getInstance().request(event, new HttpCallback() {
                @Override
                public void onSuccess(Object object) {
                    String s = (String)object;
                    Logger.info(getTaskTag(), "onSuccess");
                    // A reply may arrive after the task has finished or been cancelled; it is
                    // dropped so that no second result is reported.
                    if (isEnd) {
                        Logger.warn(getTaskTag(), "is ended");
                        return;
                    }
                    // An empty body, null data and an empty status each count as one failed poll.
                    if (CommonUtil.isEmpty(s)) {
                        Logger.warn(getTaskTag(), "onFailed: s is empty");
                        doFailed();
                        return;
                    }
                    try {
                        JSONObject j = JSON.parseObject(s);
                        DeWatermarkResponseBean response = JSON.toJavaObject(j, DeWatermarkResponseBean.class);
                        if (response == null) {
                            Logger.warn(getTaskTag(), "onFailed: response is null");
                            doFailed();
                            return;
                        }
                        DeWatermarkStatusBean status = response.data;
                        if (status == null) {
                            Logger.warn(getTaskTag(), "onFailed: status is null");
                            doFailed();
                            return;
                        }
                        String statusString = status.status;
                        if (CommonUtil.isEmpty(statusString)) {
                            Logger.warn(getTaskTag(), "onFailed: status is empty");
                            doFailed();
                            return;
                        }
                        // working resets the failure count first, so a working reply with no bean
                        // or rate counts as neither progress nor failure.
                        if (CommonUtil.equalsSafe(statusString, WORKING)) {
                            // working状态
                            mFailedTimes = 0;
                            DeWatermarkWorkingBean workingBean = status.working;
                            if (workingBean == null) {
                                Logger.warn(getTaskTag(), "onFailed: working bean is empty");
                                return;
                            }
                            String rateString = workingBean.rate;
                            if (CommonUtil.isEmpty(rateString)){
                                Logger.warn(getTaskTag(), "onFailed: rate is empty");
                                return;
                            }
                            int rate = PayResultActivity.Utils.parseInt(rateString, 0);
                            // Progress only moves forward: with mCurrentRate at 40, a rate of 35
                            // is dropped while 55 is stored and reported.
                            if (rate > mCurrentRate) {
                                mCurrentRate = rate;
                                if (!isEnd){
                                    ((IVideoDeWatermarkCallback)mCallback).onVideoDeWatermarkProgress(rate);
                                }
                            }
                        } else if (CommonUtil.equalsSafe(statusString, QUEUING)) {
                            // queuing keeps the job alive by resetting the failure count, but
                            // reports nothing.
                            mFailedTimes = 0;
                            // queuing状态，暂不处理
                            Logger.info(getTaskTag(), "queuing !!!");
                        } else if (CommonUtil.equalsSafe(statusString, SUCCESS)) {
                            DeWatermarkSuccessBean successBean = status.success;
                            if (successBean == null) {
                                Logger.warn(getTaskTag(), "onFailed: success bean is empty");
                                doFailed();
                                return;
                            }
                            // The inner status decides the outcome: anything other than success is
                            // reported as unidentified and stops polling at once, without using
                            // the retry count.
                            if (!CommonUtil.equalsSafe(successBean.status, SUCCESS)) {
                                Logger.warn(getTaskTag(), "unidentified");
                                if (!isEnd){
                                    ((IVideoDeWatermarkCallback)mCallback).onVideoDeWatermarkUnidentified();
                                    if (mCancelable != null && !mCancelable.isCanceled()) {
                                        mCancelable.cancel();
                                    }
                                    isEnd = true;
                                }
                                return;
                            }
                            String url = successBean.previewUrl;
                            String fileCode = successBean.resourceId;
                            String projectId = successBean.projectId;
                            // A success without a URL or resource id counts as a failed poll, so
                            // later ticks ask again until the retry limit.
                            if (CommonUtil.isEmpty(url) || CommonUtil.isEmpty(fileCode)) {
                                Logger.warn(getTaskTag(), "onFailed: url is empty");
                                doFailed();
                                return;
                            }
                            // 成功！！！
                            mFailedTimes = 0;
                            // Reports once and stops; isEnd keeps any reply still in flight from
                            // reporting again.
                            if (!isEnd){
                                ((IVideoDeWatermarkCallback)mCallback).onVideoDeWatermarkSuccess(url, fileCode, projectId);
                                if (mCancelable != null && !mCancelable.isCanceled()) {
                                    mCancelable.cancel();
                                }
                                isEnd = true;
                            }
                        } else {
                            // Any unknown status string counts toward the retry limit.
                            doFailed();
                            Logger.warn(getTaskTag(), "onFailed: other status");
                        }

                    } catch (JSONException ex) {
                        // A parse error counts as a failed poll instead of escaping the HTTP
                        // callback.
                        doFailed();
                    }
                }

                @Override
                public void onFailed(int i, String s) {
                    Logger.info(getTaskTag(), "onFailed");
                    if (isEnd) {
                        Logger.warn(getTaskTag(), "is ended");
                        return;
                    }
                    // Transport failures are counted the same way as bad replies, unless the task
                    // has already ended.
                    doFailed();
                }
            });
        } else {
            Logger.warn(getTaskTag(), "getDeWatermarkResult: task is null");
        }
    }


    @Override
    public String getTaskTag() {
        return TAG;
    }
}
