/*
 * Polls the server once a second for the extraction progress of the resource whose id is in the
 * callback's edit data path. onStart schedules the repeating poll after a one-second delay. Each
 * reply either resets the failure count or adds one failure. After more than three failures in a
 * row, the failure callback fires and the schedule is cancelled. mCurrentRate only rises, so
 * repeated or lower rates are not reported again.
 */
package cn.mivovia.elephantclip.ui.porter.task;

import cn.mivovia.elephantclip.http.CheckLoginHttpRequestCallback;
import cn.mivovia.elephantclip.ui.editing.video.callback.IVideoEdittingCallback;
import cn.mivovia.elephantclip.ui.editing.video.task.BaseVideoEditingTask;
import cn.mivovia.elephantclip.ui.porter.bean.VideoPorterProgressData;
import cn.mivovia.elephantclip.ui.porter.bean.VideoPorterProgressResponseBean;
import cn.mivovia.elephantclip.ui.porter.callback.IVideoPorterCallback;
import cn.mivovia.elephantclip.ui.porter.http.VideoPorterProgressHttpEvent;

import com.alibaba.fastjson.JSON;

import http.request.HttpClient;
import app.task.Cancelable;
import app.task.ThreadPoolUtil;
import app.util.Logger;
import app.util.CommonUtil;

import java.util.concurrent.TimeUnit;

/**
 * 视频搬运进度Task
 *
 */
public class VideoPorterProgressTask extends BaseVideoEditingTask {

    public static final String TAG = "VideoPorterProgressTask";

    /**
     * A rate at or above this is reported through the finish callback instead of the progress one.
     */
    public static final int RATE_MAX = 100;
    public static final long DELAY_TIME = 1000L;
    public static final long PERIOD = 1000L;
    /**
     * Consecutive failures tolerated; the failure callback fires on the fourth because doFailed
     * tests greater-than.
     */
    public static final int RETRY_TIMES = 3;

    /**
     * Handle of the repeating poll, cancelled on restart, on cancel, or after too many failures.
     */
    public Cancelable mCancelable;
    /**
     * Highest rate forwarded so far; only a greater rate is forwarded again.
     */
    public int mCurrentRate = 0;
    /**
     * Consecutive failed polls, reset to zero by any reply with a non-negative rate.
     */
    public int mFailedTimes = 0;

    public VideoPorterProgressTask(IVideoEdittingCallback callback) {
        super(callback);
    }

    /**
     * Sends one progress request for the id stored in the edit data path; VideoPorterTask writes
     * the start step's resource id there. If the callback or its edit data is missing, it returns
     * without counting a failure, so the schedule keeps running.
     */
    private void getVideoPorterResult() {
        if (mCallback == null || mCallback.getVideoEditData() == null) {
            Logger.error(getTaskTag(), "getVideoPorterResult: callback or editData is null");
            return;
        }

        VideoPorterProgressHttpEvent event = new VideoPorterProgressHttpEvent();
        event.setResourceId(mCallback.getVideoEditData().path);
        event.setMethod("GET");
        HttpClient.getInstance().request(event, new CheckLoginHttpRequestCallback() {
            @Override
            public void onResponseSuccess(Object o) {
                String json = (String) o;
                Logger.debug(getTaskTag(), "onSuccess");
                if (CommonUtil.isEmpty(json)) {
                    Logger.error(getTaskTag(), "onFailed: s is empty");
                    doFailed();
                    return;
                }
                Logger.debug(getTaskTag(), "onSuccess, json is :" + json);
                VideoPorterProgressResponseBean bean = JSON.parseObject(json, VideoPorterProgressResponseBean.class);
                // A code of zero counts as a failed poll, the same as an unparsed reply.
                if (bean == null || bean.code == 0) {
                    Logger.error(getTaskTag(), "onFailed: response is null OR code = 0");
                    doFailed();
                    return;
                }
                VideoPorterProgressData porterProgress = bean.data;
                // A response with no data object also counts as one failed poll.
                if (porterProgress == null) {
                    Logger.error(getTaskTag(), "onFailed: data is null");
                    doFailed();
                    return;
                }
                int rate = porterProgress.rate;
                // A negative rate counts as a failed poll.
                if (rate < 0) {
                    Logger.error(getTaskTag(), "onFailed: rate < 0");
                    doFailed();
                    return;
                }

                // Any usable reply clears the failure streak, even when the rate has not risen.
                mFailedTimes = 0;
                // Example: with mCurrentRate at 40, a reply of 40 is ignored, 60 is forwarded as
                // progress, and 100 or more calls the finish callback with the resource id and
                // preview URL.
                if (rate > mCurrentRate) {
                    mCurrentRate = rate;
                    if (rate < RATE_MAX) {
                        ((IVideoPorterCallback) mCallback).videoPorterProgressSucc(rate);
                    } else {
                        Logger.debug(getTaskTag(), "resourceId = " + porterProgress.resourceId + ", " +
                                "previewUrl = " + porterProgress.previewUrl);
                        ((IVideoPorterCallback) mCallback).videoPorterProgressFinish(porterProgress.resourceId, porterProgress.previewUrl);
                    }
                }
            }

            @Override
            public void onFailed(int i, String s) {
                // Request-level errors count the same as a bad reply.
                doFailed();
            }
        });
    }

    /**
     * Example: the first three failures only raise the count to 3; the fourth makes it 4, which
     * exceeds RETRY_TIMES, so failure is reported and the schedule is cancelled.
     */
    private void doFailed() {
        mFailedTimes++;
        if (mFailedTimes > RETRY_TIMES) {
            ((IVideoPorterCallback) mCallback).videoPorterProgressFail();
            if (mCancelable != null && !mCancelable.isCanceled()) {
                mCancelable.cancel();
            }
        }
    }

    @Override
    public void onCancel() {
        super.onCancel();

        // Clearing both counters lets a later onStart report progress again from zero.
        mCurrentRate = 0;
        mFailedTimes = 0;
        if (mCancelable != null && !mCancelable.isCanceled()) {
            mCancelable.cancel();
        }
    }

    @Override
    public void onStart() {
        // Cancelling first keeps a repeated onStart from leaving an earlier poll loop running.
        if (mCancelable != null) {
            mCancelable.cancel();
        }
        // The first poll runs after DELAY_TIME, then one runs every PERIOD, both in milliseconds.
        mCancelable = ThreadPoolUtil.scheduleRepeating(new Runnable() {
            @Override
            public void run() {
                getVideoPorterResult();
            }
        }, DELAY_TIME , PERIOD, TimeUnit.MILLISECONDS);
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }
}
