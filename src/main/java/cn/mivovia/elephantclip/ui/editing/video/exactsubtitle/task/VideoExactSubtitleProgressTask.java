/*
 * Polls the server for a subtitle extraction result until it ends in success, no subtitles, or
 * failure. onStart schedules getExactSubtitleResult with a fixed delay and period; each run sends
 * a GET with the task id from the edit data's endTime and reads the status. A success status
 * delivers the subtitles or reports none, working reports rising progress, and queuing only waits.
 * Anything else counts toward the retry limit in doFailed. isEnd, the Cancelable and the two
 * counters are shared by the schedule, the responses and onCancel, and once isEnd is set later
 * responses are ignored.
 */
package cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.task;

import cn.mivovia.elephantclip.ui.editing.video.callback.IVideoEdittingCallback;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.ExactSubtitleContentBean;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.ExactSubtitleResponseBean;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.ExactSubtitleStatusBean;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.callback.IVideoExactSubtitleCallback;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.http.GetExactSutitleResultHttpEvent;
import cn.mivovia.elephantclip.ui.editing.video.task.BaseVideoEditingTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayResultActivity;
import http.request.HttpCallback;
import http.request.HttpClient;
import app.task.Cancelable;
import app.task.ThreadPoolUtil;
import app.util.CommonUtil;
import app.util.Logger;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 提取字幕轮询进度 Task
 */
public class VideoExactSubtitleProgressTask extends BaseVideoEditingTask {

    /**
     * Delay before the first poll and period between polls, both in milliseconds as passed in
     * onStart.
     */
    public static final long DELAY_TIME = 1000;
    public static final long PERIOD = 1000;
    /**
     * Failures tolerated before giving up; doFailed tests greater than, so the fourth consecutive
     * failure is the one reported.
     */
    public static final int RETRY_TIMES = 3;

    public static final String SUCCESS = "success";
    public static final String WORKING = "working";
    public static final String QUEUING = "queuing";

    public Cancelable mCancelable;
    /**
     * Highest progress reported so far; it starts at 0, so a rate of 0 is never reported.
     */
    public int mCurrentRate = 0;
    /**
     * Consecutive failure count; a success with subtitles, a working or a queuing response resets
     * it.
     */
    public int mFailedTimes = 0;
    /**
     * Set once a final result is reported or the task is cancelled; every callback below checks
     * it, so none fires after the end.
     */
    public boolean isEnd;

    public VideoExactSubtitleProgressTask(IVideoEdittingCallback callback) {
        super(callback);
    }

    @Override
    public String getTaskTag() {
        return "VideoExactSubtitleProgressTask";
    }

    @Override
    public void onStart() {
        // Cancels any earlier schedule so a restart does not leave two pollers running; the
        // counters are kept, and only onCancel resets them.
        if (mCancelable != null) {
            mCancelable.cancel();
        }
        isEnd = false;
        mCancelable = ThreadPoolUtil.scheduleRepeating(new Runnable() {
            @Override
            public void run() {
                getExactSubtitleResult();
            }
        }, DELAY_TIME, PERIOD, TimeUnit.MILLISECONDS);
    }

    /**
     * 获取字幕提取的结果
     */
    private void getExactSubtitleResult() {
        IVideoEdittingCallback task = mCallback;
        // Without a callback or edit data this tick sends nothing and does not count as a failure;
        // the schedule keeps running.
        if (task == null
                || task.getVideoEditData() == null) {
            Logger.warn(getTaskTag(), "getExactSubtitleResult: task is null");
            return;
        }
        GetExactSutitleResultHttpEvent event = new GetExactSutitleResultHttpEvent();
        event.setmTaskId(task.getVideoEditData().endTime);
        event.setMethod("GET");
        HttpClient.getInstance().request(event, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                String s = (String) o;
                Logger.info(getTaskTag(), "onSuccess");
                // A response arriving after the end is dropped.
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
                    ExactSubtitleResponseBean response = JSON.toJavaObject(jsonObject, ExactSubtitleResponseBean.class);
                    if (response == null) {
                        Logger.warn(getTaskTag(), "onFailed: response is null");
                        doFailed();
                        return;
                    }

                    ExactSubtitleStatusBean data = response.data;
                    if (data == null) {
                        Logger.warn(getTaskTag(), "onFailed: status is null");
                        doFailed();
                        return;
                    }

                    String status = data.status;
                    if (CommonUtil.isEmpty(status)) {
                        Logger.warn(getTaskTag(), "onFailed: status is empty");
                        doFailed();
                        return;
                    }

                    // A success with an empty list means no subtitles were found, which ends
                    // polling with onVideoExactSubtitleUnidentified rather than success.
                    if (CommonUtil.equalsSafe(status, SUCCESS)) {
                        List<ExactSubtitleContentBean> result = data.content;
                        String projectId = data.projectId;
                        if (PayResultActivity.Utils.isEmpty(result)) {
                            if (isEnd) {
                                Logger.warn(getTaskTag(), "is ended");
                                return;
                            }
                            // 没提取到字幕
                            ((IVideoExactSubtitleCallback) mCallback).onVideoExactSubtitleUnidentified();

                            if (mCancelable != null
                                    && !mCancelable.isCanceled()) {
                                mCancelable.cancel();
                            }
                            isEnd = true;
                        } else {
                            // 成功
                            mFailedTimes = 0;
                            if (isEnd) {
                                Logger.warn(getTaskTag(), "is ended");
                                return;
                            }
                            ((IVideoExactSubtitleCallback) mCallback).onVideoExactSubtitleSuccess(result, projectId);

                            if (mCancelable != null
                                    && !mCancelable.isCanceled()) {
                                mCancelable.cancel();
                            }
                            isEnd = true;
                        }
                    } else if (CommonUtil.equalsSafe(status, WORKING)) {
                        // 正在执行
                        mFailedTimes = 0;
                        // Only a rise is reported, so rates 10, 30, 20, 40 report 10, 30 and 40.
                        int rate = PayResultActivity.Utils.parseInt(data.rate, 0);
                        // 过滤保证进度单调递增
                        if (rate > mCurrentRate) {
                            mCurrentRate = rate;
                            if (isEnd) {
                                Logger.warn(getTaskTag(), "is ended");
                                return;
                            }
                            ((IVideoExactSubtitleCallback) mCallback).onVideoExactSubtitleProgress(rate);
                        }
                    } else if (CommonUtil.equalsSafe(status, QUEUING)) {
                        // 属于正常状态，需要等待
                        mFailedTimes = 0;
                        Logger.info(getTaskTag(), "queuing !!!");
                    } else {
                        // Any other status, like a JSONException from parsing, counts as one
                        // failure.
                        doFailed();
                        Logger.warn(getTaskTag(), "onFailed: other status");
                    }

                } catch (JSONException e) {
                    doFailed();
                }

            }

            @Override
            public void onFailed(int code, String s) {
                // Transport or server failures count toward the same retry limit as bad responses.
                Logger.info(getTaskTag(), "onFailed");
                if (isEnd) {
                    Logger.warn(getTaskTag(), "is ended");
                    return;
                }
                doFailed();
            }

        });
    }

    /**
     * 重试机制
     */
    private void doFailed() {
        // Example: three failed polls leave mFailedTimes at 3 and polling continues; the fourth
        // makes it 4, above RETRY_TIMES, so failure is reported once, the schedule is cancelled
        // and isEnd is set.
        mFailedTimes++;
        if (mFailedTimes > RETRY_TIMES) {
            if (isEnd) {
                Logger.warn(getTaskTag(), "is ended");
                return;
            }
            ((IVideoExactSubtitleCallback) mCallback).onVideoExactSubtitleFailed();

            if (mCancelable != null
                    && !mCancelable.isCanceled()) {
                mCancelable.cancel();
            }
            isEnd = true;
        }
    }

    @Override
    public void onCancel() {
        super.onCancel();
        // Counters return to zero and isEnd is set, so any response still in flight is ignored and
        // a later onStart begins from zero progress and no failures.
        mCurrentRate = 0;
        mFailedTimes = 0;
        if (mCancelable != null
                && !mCancelable.isCanceled()) {
            mCancelable.cancel();
        }
        isEnd = true;
    }

}
