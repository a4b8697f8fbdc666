/*
 * Polls the server every second for the status of a face-analysis task, using the task id held in
 * the shared edit data's endTime. It reports progress, success, no faces found, or failure to the
 * callback. onStart schedules the repeating poll, and each response is parsed and branched on its
 * status: success, working or queuing, with any other status counted as a failure. A failure is
 * reported only once there have been more than RETRY_TIMES failures in a row. isEnd and
 * mCancelable together stop polling after a final result or a cancel.
 */
package cn.mivovia.elephantclip.ui.editing.video.faceanalysis.task;

import cn.mivovia.elephantclip.ui.editing.video.callback.IVideoEdittingCallback;
import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.bean.FaceAnalysisContentBean;
import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.bean.FaceAnalysisListBean;
import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.bean.FaceAnalysisResponseBean;
import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.callback.IVideoFaceAnalysisCallback;
import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.http.GetFaceAnalysisResultHttpEvent;
import cn.mivovia.elephantclip.ui.editing.video.task.BaseVideoEditingTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayResultActivity;

import app.task.Cancelable;
import app.task.ThreadPoolUtil;
import app.util.CommonUtil;
import app.util.Logger;

import http.request.HttpClient;
import http.request.HttpCallback;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Video face analysis progress task
 */
public class VideoFaceAnalysisProgressTask extends BaseVideoEditingTask {
    public static final String TAG = "VideoFaceAnalysisProgressTask";
    public static final String QUEUING = "queuing";
    public static final String WORKING = "working";
    public static final String SUCCESS = "success";
    public static final long DELAY_TIME = 1000L;
    public static final long PERIOD = 1000L;
    public static final int RETRY_TIMES = 3;
    /**
     * Highest progress reported so far; it only rises, so the callback never sees progress go
     * backwards.
     */
    public int mCurrentRate = 0;
    /**
     * Set once a final result or cancel has happened; every callback path checks it so that late
     * responses report nothing.
     */
    public boolean isEnd;
    /**
     * Consecutive failure count, reset to zero by any success, working or queuing response.
     */
    public int mFailedTimes = 0;
    /**
     * Handle to the repeating poll, cancelled on any final result or on cancel.
     */
    public Cancelable mCancelable;

    /**
     * 构造器 Constructor
     *
     * @param callback callback 回调
     */
    public VideoFaceAnalysisProgressTask(IVideoEdittingCallback callback) {
        super(callback);
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }

    /**
     * With RETRY_TIMES at 3, failures one to three return silently and the fourth in a row reports
     * failure, cancels the poll and ends the task.
     */
    private void doFailed() {

        mFailedTimes++;
        if (mFailedTimes <= RETRY_TIMES) {
            return;
        }

        if (isEnd) {

            Logger.warn(getTaskTag(), "is ended");
            return;
        }

        ((IVideoFaceAnalysisCallback) mCallback).onVideoFaceAnalysisFailed();
        if (mCancelable != null && !mCancelable.isCanceled()) {

            mCancelable.cancel();
        }
        isEnd = true;
    }

    /**
     * 查询人脸分析结果
     **/
    private void getFaceAnalysisResult() {

        // Without edit data there is no task id to query, so this poll is skipped and nothing is
        // reported.
        if (mCallback == null || mCallback.getVideoEditData() == null) {

            Logger.warn(getTaskTag(), "getDeWatermarkResult: task is null");
            return;
        }

        // The scheduled poll can still fire after the task has ended, so no request is sent then.
        if (isEnd) {

            return;
        }

        GetFaceAnalysisResultHttpEvent getFaceAnalysisResultHttpEvent = new GetFaceAnalysisResultHttpEvent();
        getFaceAnalysisResultHttpEvent.setTaskId(mCallback.getVideoEditData().endTime);
        getFaceAnalysisResultHttpEvent.setMethod("GET");
        HttpClient.getInstance().request(getFaceAnalysisResultHttpEvent, new HttpCallback() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {

                Logger.info(getTaskTag(), "onFailed");
                // The response comes back through a callback and may arrive after the task has
                // ended; the check stops a second final report.
                if (isEnd) {

                    Logger.warn(getTaskTag(), "is ended");
                    return;
                }

                doFailed();
            }

            @Override
            public void onSuccess(Object o) {
                String s = (String) o;

                Logger.info(getTaskTag(), "onSuccess");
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

                    // A malformed body throws JSONException, which the catch below counts as one
                    // failure.
                    JSONObject object = JSON.parseObject(s);
                    FaceAnalysisResponseBean responseBean = JSON.toJavaObject(object, FaceAnalysisResponseBean.class);

                    if (responseBean == null) {

                        Logger.warn(getTaskTag(), "onFailed: response is null");
                        doFailed();
                        return;
                    }

                    FaceAnalysisListBean data = responseBean.data;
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

                    // A success status with an empty face list is reported as unidentified rather
                    // than as success.
                    if (CommonUtil.equalsSafe(status, SUCCESS)) {

                        List<FaceAnalysisContentBean> faceAnalysisContentBeanList = data.facePreTimeList;
                        String projectId = data.projectId;
                        if (PayResultActivity.Utils.isEmpty(faceAnalysisContentBeanList)) {

                            if (isEnd) {

                                Logger.warn(getTaskTag(), "is ended");
                                return;
                            }

                            ((IVideoFaceAnalysisCallback) mCallback).onVideoFaceAnalysisUnidentified();
                            if (mCancelable != null && !mCancelable.isCanceled()) {

                                mCancelable.cancel();
                            }
                            isEnd = true;
                            return;
                        }

                        // A usable result clears the failure count before the final report.
                        mFailedTimes = 0;
                        if (isEnd) {

                            Logger.warn(getTaskTag(), "is ended");
                            return;
                        }

                        ((IVideoFaceAnalysisCallback) mCallback).onVideoFaceAnalysisSuccess(faceAnalysisContentBeanList, projectId);
                        if (mCancelable != null && !mCancelable.isCanceled()) {

                            mCancelable.cancel();
                        }
                        isEnd = true;
                        return;
                    }

                    if (CommonUtil.equalsSafe(status, WORKING)) {

                        mFailedTimes = 0;
                        // The rate defaults to 0 when missing or unparseable. For example, rate
                        // "40" after 30 is reported and raises mCurrentRate to 40, while "30" or
                        // "abc" (parsed as 0) reports nothing.
                        int progress = PayResultActivity.Utils.parseInt(data.rate, 0);
                        if (progress > mCurrentRate) {

                            mCurrentRate = progress;
                            if (isEnd) {

                                Logger.warn(getTaskTag(), "is ended");
                                return;
                            }

                            ((IVideoFaceAnalysisCallback) mCallback).onVideoFaceAnalysisProgress(progress);
                        }

                        return;
                    }

                    // Queuing counts as a healthy response: it clears failures and keeps polling
                    // without notifying.
                    if (CommonUtil.equalsSafe(status, QUEUING)) {

                        mFailedTimes = 0;
                        Logger.info(getTaskTag(), "queuing !!!");
                        return;
                    }

                    // An unknown status counts as one failure toward the retry limit.
                    doFailed();
                    Logger.warn(getTaskTag(), "onFailed: other status");
                } catch (JSONException e) {

                    doFailed();
                }
            }
        });
    }

    @Override
    public void onCancel() {
        super.onCancel();
        // Resetting the counters lets a later onStart begin from zero progress and zero failures.
        mCurrentRate = 0;
        mFailedTimes = 0;
        if (mCancelable != null && !mCancelable.isCanceled()) {

            mCancelable.cancel();
        }
        isEnd = true;
    }

    @Override
    public void onStart() {
        // Cancelling any previous schedule keeps only one poller running per task.
        if (mCancelable != null) {

            mCancelable.cancel();
        }
        isEnd = false;
        // The first query runs after DELAY_TIME (1000 ms), then every PERIOD (1000 ms), until
        // mCancelable is cancelled.
        mCancelable = ThreadPoolUtil.scheduleRepeating(new Runnable() {
            @Override
            public void run() {

                // 查询人脸分析结果 Query face analysis result
                getFaceAnalysisResult();
            }
        }, DELAY_TIME, PERIOD, TimeUnit.MILLISECONDS);
    }
}
