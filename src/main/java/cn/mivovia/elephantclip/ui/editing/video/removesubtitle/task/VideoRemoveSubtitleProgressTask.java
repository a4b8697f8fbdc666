/*
 * Polls the server about once a second for the progress of a removal job. The job id is read from
 * the edit data's endTime field on each poll. Only rates above the last forwarded one reach the
 * callback. A rate of 100 or more ends polling with a finish callback, and more than three
 * consecutive failures end it with a fail callback. isEnd is shared by the scheduled polls, the
 * HTTP callbacks and onCancel, and it is checked before each outgoing callback so replies that
 * arrive after the end are dropped.
 */
package cn.mivovia.elephantclip.ui.editing.video.removesubtitle.task;

import cn.mivovia.elephantclip.ui.editing.video.callback.IVideoEdittingCallback;
import cn.mivovia.elephantclip.ui.editing.video.removesubtitle.bean.Data;
import cn.mivovia.elephantclip.ui.editing.video.removesubtitle.bean.VideoRemoveSubtitleProgressResponseBean;
import cn.mivovia.elephantclip.ui.editing.video.removesubtitle.callback.IVideoRemoveSubtitleCallback;
import cn.mivovia.elephantclip.ui.editing.video.removesubtitle.http.VideoRemoveSubtitleProgressHttpEvent;
import cn.mivovia.elephantclip.ui.editing.video.task.BaseVideoEditingTask;

import com.alibaba.fastjson.JSON;

import http.request.HttpCallback;
import http.request.HttpClient;
import app.task.Cancelable;
import app.task.ThreadPoolUtil;
import app.util.CommonUtil;
import app.util.Logger;

import java.util.concurrent.TimeUnit;

public class VideoRemoveSubtitleProgressTask extends BaseVideoEditingTask {
    public static final String TAG = "VideoRemoveSubtitleProgressTask";
    /**
     * The first poll runs 1000 ms after onStart, and later polls follow every PERIOD milliseconds.
     */
    public static final long DELAY_TIME = 1000;
    public static final long PERIOD = 1000;
    /**
     * doFailed tests for a count greater than this value, so the fail callback fires on the fourth
     * consecutive failure.
     */
    public static final int RETRY_TIMES = 3;
    public static final int RATE_MAX = 100;

    /**
     * Reset to 0 by any parsed reply whose rate is at least 0, so it counts only an unbroken run
     * of failures.
     */
    public int mFailedTimes = 0;
    /**
     * The highest rate forwarded so far. It starts at 0, so a reply reporting rate 0 is never
     * forwarded.
     */
    public int mCurrentRate = 0;
    public Cancelable mCancelable;

    public boolean isEnd;

    public VideoRemoveSubtitleProgressTask(IVideoEdittingCallback callback) {
        super(callback);
    }

    private void getRemoveSubtitleProgressResult() {
        // This check returns before any request is made and does not stop the repeating schedule,
        // so it runs again on each period.
        if (null == mCallback || null == mCallback.getVideoEditData()) {
            Logger.warn(getTaskTag(), "getVideoRemoveSubtitleResult: callback or editData is null");
            return;
        }
        VideoRemoveSubtitleProgressHttpEvent httpEvent = new VideoRemoveSubtitleProgressHttpEvent();
        // endTime holds the server job id that VideoRemoveSubtitleTask stored after the start
        // request succeeded.
        httpEvent.setId(mCallback.getVideoEditData().endTime);
        httpEvent.setMethod("GET");
        HttpClient.getInstance().request(httpEvent, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                Logger.debug(getTaskTag(), "onSuccess");
                // Requests can still be in flight when the task ends; their replies are discarded
                // here.
                if (isEnd) {
                    Logger.warn(getTaskTag(), "is ended");
                    return;
                }
                // An empty body counts toward the failure streak in the same way as a transport
                // failure.
                if (CommonUtil.isEmpty(json)) {
                    Logger.warn(getTaskTag(), "onFailed: s is empty");
                    doFailed();
                } else {
                    Logger.debug(getTaskTag(), "onSuccess, json is :" + json);
                    VideoRemoveSubtitleProgressResponseBean response = JSON.parseObject(json, VideoRemoveSubtitleProgressResponseBean.class);
                    // A reply counts as valid only when code equals 1 and data is present;
                    // anything else is a failure.
                    if (response == null
                            || response.code != 1 || response.data == null) {
                        Logger.warn(getTaskTag(), "onFailed: response is null OR code != 1 OR data is null");
                        doFailed();
                    } else {
                        Data data = response.data;
                        // The cast truncates the value, so 99.7 becomes 99, and the job finishes
                        // only once the server reports at least 100.
                        int rate = (int) data.rate;
                        if (rate < 0) {
                            Logger.warn(getTaskTag(), "onFailed: rate < 0");
                            doFailed();
                        } else {
                            // Any valid reply clears the failure streak, even a stale one that is
                            // ignored just below.
                            mFailedTimes = 0;
                            // For example, with a last rate of 40, replies of 40 or 35 return here
                            // without any callback.
                            if (rate <= mCurrentRate) {//回退、进度不变的包不处理，包含重复调用的
                                return;
                            }
                            mCurrentRate = rate;
                            if (rate < RATE_MAX) {
                                if (isEnd) {
                                    Logger.warn(getTaskTag(), "is ended");
                                    return;
                                }
                                ((IVideoRemoveSubtitleCallback) mCallback).onVideoRemoveSubtitleProgressSuccess(rate);
                            } else {
                                Logger.debug(getTaskTag(), "originUrl = "+data.originUrl
                                        + ", previewUrl = " + data.previewUrl
                                        + ", projectId = " + data.projectId
                                        + ", resourceId = " + data.resourceId);
                                if (isEnd) {
                                    Logger.warn(getTaskTag(), "is ended");
                                    return;
                                }
                                ((IVideoRemoveSubtitleCallback) mCallback).onVideoRemoveSubtitleProgressFinish(data.previewUrl
                                        , data.projectId
                                        , data.resourceId);
                                // Marks the job as finished so later replies are dropped; the
                                // schedule itself is stopped only in doFailed or onCancel.
                                isEnd =true;
                            }

                        }
                    }
                }
            }

            @Override
            public void onFailed(int i, String s) {
                if (isEnd) {
                    Logger.warn(getTaskTag(), "is ended");
                    return;
                }
                doFailed();
            }
        });
    }


    /**
     * Counts one failure. On the fourth in a row (3 > RETRY_TIMES is false, 4 > 3 is true) it
     * reports failure once, cancels the schedule and sets isEnd.
     */
    private void doFailed() {
        mFailedTimes++;
        if (mFailedTimes > RETRY_TIMES) {
            if (isEnd) {
                Logger.warn(getTaskTag(), "is ended");
                return;
            }
            ((IVideoRemoveSubtitleCallback) mCallback).onVideoRemoveSubtitleProgressFail();
            if (null != mCancelable && !mCancelable.isCanceled()) {
                mCancelable.cancel();
            }
            isEnd = true;
        }
    }

    @Override
    public void onStart() {
        // Cancels any earlier schedule so that a restart never leaves two pollers running. The
        // counters are not reset here; onCancel resets them.
        if (null != mCancelable) {
            mCancelable.cancel();
        }
        isEnd = false;
        // The Cancelable is kept so that doFailed and onCancel can stop the repeating poll.
        mCancelable = ThreadPoolUtil.scheduleRepeating(new Runnable() {
            @Override
            public void run() {
                getRemoveSubtitleProgressResult();
            }
        }, DELAY_TIME, PERIOD, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onCancel() {
        super.onCancel();
        // Resetting the counters lets a later onStart begin again from rate 0 with a clean failure
        // streak.
        mCurrentRate = 0;
        mFailedTimes = 0;
        if (null != mCancelable && !mCancelable.isCanceled()) {
            mCancelable.cancel();
        }
        isEnd = true;
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }
}
