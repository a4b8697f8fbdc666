/*
 * Keeps the subtitle entry being edited and runs background edit tasks on it: a file check,
 * de-watermarking and exact-subtitle extraction. Each task gets a new InnerVideoEditingListener,
 * which reads the shared entry and passes every event to the callback the UI set for that feature.
 * De-watermark and exact-subtitle tasks share one processTask slot. Success from de-watermark,
 * exact-subtitle and face analysis is reported in two steps: progress 100 first, then the result
 * 500 ms later through ThreadPoolUtil. A remove-subtitle finish writes its values back into the
 * shared entry before it is passed on. Each start method needs its callback set first, or it logs
 * and returns.
 */
package cn.mivovia.elephantclip.ui.editing.video.vm;

import androidx.lifecycle.LifecycleOwner;

import app.ui.video.edit.subtitle.model.SubtitleEntry;
import app.util.Logger;
import app.task.ThreadPoolUtil;

import cn.mivovia.elephantclip.ui.download.callback.ICheckFileListener;
import cn.mivovia.elephantclip.ui.download.task.CheckFileTask;
import cn.mivovia.elephantclip.ui.editing.contants.VideoDeWatermarkType;
import cn.mivovia.elephantclip.ui.editing.video.dewatermark.callback.IVideoDeWatermarkCallback;
import cn.mivovia.elephantclip.ui.editing.video.dewatermark.task.VideoDeWatermarkProcessTask;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.ExactSubtitleContentBean;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.callback.IVideoExactSubtitleCallback;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.task.VideoExactSubtitleProcessTask;
import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.bean.FaceAnalysisContentBean;
import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.callback.IVideoFaceAnalysisCallback;
import cn.mivovia.elephantclip.ui.editing.video.removesubtitle.callback.IVideoRemoveSubtitleCallback;
import cn.mivovia.elephantclip.ui.editing.video.task.BaseVideoEditProcessTask;

import net.melvovel.proxy.BaseViewModel;

import java.util.List;

/**
 * 视频编辑 视图模型
 *
 */
public class VideoEditViewModel extends BaseViewModel {

    /**
     * 内部监听类
     */
    public class InnerVideoEditingListener implements IVideoDeWatermarkCallback, IVideoExactSubtitleCallback, IVideoFaceAnalysisCallback, IVideoRemoveSubtitleCallback, ICheckFileListener {

        @Override
        public SubtitleEntry getVideoEditData() {
            // Returns the field itself, not a copy, so tasks read and change the same entry this
            // view model holds.
            return videoEditData;
        }

        @Override
        public void onCheckFileFailed(String file) {
            // checkFile starts a task only while checkFileListener is set, so file-check results
            // go to that listener.
            checkFileListener.onCheckFileFailed(file);
        }

        @Override
        public void onCheckFileSuccess() {
            checkFileListener.onCheckFileSuccess();
        }

        @Override
        public void onVideoDeWatermarkFailed() {
            Logger.info("VideoEditViewModel", "onVideoDeWatermarkFailed");
            // deWatermarkCallback holds the object returned by createProxy in
            // bindDeWatermarkCallback, not the raw callback.
            deWatermarkCallback.onVideoDeWatermarkFailed();
        }

        @Override
        public void onVideoDeWatermarkProgress(int progress) {
            Logger.info("VideoEditViewModel", "onVideoDeWatermarkProgress:" + progress);
            deWatermarkCallback.onVideoDeWatermarkProgress(progress);
        }

        @Override
        public void onVideoDeWatermarkStart(String startTime, String singDuration) {
            Logger.info("VideoEditViewModel", "onVideoDeWatermarkStart");
            deWatermarkCallback.onVideoDeWatermarkStart(startTime, singDuration);
        }

        @Override
        public void onVideoDeWatermarkSuccess(String content, String startTime, String path) {
            Logger.info("VideoEditViewModel", "onVideoDeWatermarkSuccess");
            // Completion comes in two steps. With progress at 87, for example, the callback gets
            // 100 at once and the content, start time and path 500 ms later.
            deWatermarkCallback.onVideoDeWatermarkProgress(100);

            // The delayed Runnable captures the method's parameters, which stay unchanged, so the
            // values delivered after 500 ms are the ones this method received.
            ThreadPoolUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    deWatermarkCallback.onVideoDeWatermarkSuccess(content, startTime, path);
                }
            }, 500L);
        }

        @Override
        public void onVideoDeWatermarkUnidentified() {
            Logger.info("VideoEditViewModel", "onVideoDeWatermarkUnidentified");
            deWatermarkCallback.onVideoDeWatermarkUnidentified();
        }

        @Override
        public void onVideoExactSubtitleFailed() {
            Logger.info("VideoEditViewModel", "onVideoExactSubtitleFailed");
            exactSubtitleCallback.onVideoExactSubtitleFailed();
        }

        @Override
        public void onVideoExactSubtitleProgress(int progress) {
            Logger.info("VideoEditViewModel", "onVideoExactSubtitleProgress");
            exactSubtitleCallback.onVideoExactSubtitleProgress(progress);
        }

        @Override
        public void onVideoExactSubtitleStart(int maxProgress, String taskId) {
            Logger.info("VideoEditViewModel", "onVideoExactSubtitleStart");
            exactSubtitleCallback.onVideoExactSubtitleStart(maxProgress, taskId);
        }

        @Override
        public void onVideoExactSubtitleSuccess(List<ExactSubtitleContentBean> list, String content) {
            Logger.info("VideoEditViewModel", "onVideoExactSubtitleSuccess");
            // Same two-step completion as de-watermarking: progress 100 now, then the subtitle
            // list and content after 500 ms.
            exactSubtitleCallback.onVideoExactSubtitleProgress(100);

            ThreadPoolUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exactSubtitleCallback.onVideoExactSubtitleSuccess(list, content);
                }
            }, 500L);
        }

        @Override
        public void onVideoExactSubtitleUnidentified() {
            Logger.info("VideoEditViewModel", "onVideoExactSubtitleUnidentified");
            exactSubtitleCallback.onVideoExactSubtitleUnidentified();
        }

        @Override
        public void onVideoFaceAnalysisFailed() {
            Logger.info("VideoEditViewModel", "onVideoFaceAnalysisFailed");
            faceAnalysisCallback.onVideoFaceAnalysisFailed();
        }

        @Override
        public void onVideoFaceAnalysisProgress(int progress) {
            Logger.info("VideoEditViewModel", "onVideoFaceAnalysisProgress");
            faceAnalysisCallback.onVideoFaceAnalysisProgress(progress);
        }

        @Override
        public void onVideoFaceAnalysisStart(int maxProgress, String taskId) {
            Logger.info("VideoEditViewModel", "onVideoFaceAnalysisStart");
            faceAnalysisCallback.onVideoFaceAnalysisStart(maxProgress, taskId);
        }

        @Override
        public void onVideoFaceAnalysisSuccess(List<FaceAnalysisContentBean> list, String content) {
            Logger.info("VideoEditViewModel", "onVideoFaceAnalysisSuccess");
            // Face-analysis success also sends 100 first and delivers the list and content after a
            // 500 ms delay.
            faceAnalysisCallback.onVideoFaceAnalysisProgress(100);

            ThreadPoolUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    faceAnalysisCallback.onVideoFaceAnalysisSuccess(list, content);
                }
            }, 500L);
        }

        @Override
        public void onVideoFaceAnalysisUnidentified() {
            Logger.info("VideoEditViewModel", "onVideoFaceAnalysisUnidentified");
            faceAnalysisCallback.onVideoFaceAnalysisUnidentified();
        }

        @Override
        public void onVideoRemoveSubtitleProgressFail() {
            Logger.info("VideoEditViewModel", "onVideoRemoveSubtitleFail");
            removeSubtitleCallback.onVideoRemoveSubtitleProgressFail();
        }

        @Override
        public void onVideoRemoveSubtitleProgressFinish(String taskId, String text, String url) {
            Logger.info("VideoEditViewModel", "onVideoRemoveSubtitleProgressFinish");

            // The finished result is written back into the shared edit data before the callback
            // fires, so later tasks built from videoEditData use the new content and path. The
            // arguments come as (previewUrl, projectId, resourceId), as VideoRemoveSubtitleTask stores them.
            if (null != videoEditData) {
                videoEditData.content = taskId;
                videoEditData.startTime = text;
                videoEditData.path = url;
            }

            // When videoEditData is null the write-back is skipped, but the callback still gets
            // all three values.
            removeSubtitleCallback.onVideoRemoveSubtitleProgressFinish(taskId, text, url);
        }

        @Override
        public void onVideoRemoveSubtitleProgressSuccess(int progress) {
            Logger.info("VideoEditViewModel", "onVideoRemoveSubtitleProgressSuccess");
            removeSubtitleCallback.onVideoRemoveSubtitleProgressSuccess(progress);
        }

        @Override
        public void onVideoRemoveSubtitleStartFail() {
            Logger.info("VideoEditViewModel", "onVideoRemoveSubtitleStartFail");
            removeSubtitleCallback.onVideoRemoveSubtitleStartFail();
        }

        @Override
        public void onVideoRemoveSubtitleStartSuccess(int maxProgress) {
            Logger.info("VideoEditViewModel", "onVideoRemoveSubtitleStartSuccess");
            // Passes on the maximum progress value the start step reported, with nothing else
            // recorded here.
            removeSubtitleCallback.onVideoRemoveSubtitleStartSuccess(maxProgress);
        }
    }

    /**
     * Must be non-null before checkFile, which reads its path, and it is passed to every process
     * task. Remove-subtitle results change it in place.
     */
    public SubtitleEntry videoEditData;
    public CheckFileTask checkFileTask;
    /**
     * One slot for both de-watermark and exact-subtitle tasks, so starting either replaces
     * whatever task was held before.
     */
    public BaseVideoEditProcessTask processTask;
    public IVideoDeWatermarkCallback deWatermarkCallback;
    /**
     * Unlike deWatermarkCallback, this and the other callbacks below have no bind method here and
     * are assigned straight to their public fields.
     */
    public IVideoExactSubtitleCallback exactSubtitleCallback;
    public IVideoFaceAnalysisCallback faceAnalysisCallback;
    public IVideoRemoveSubtitleCallback removeSubtitleCallback;
    public ICheckFileListener checkFileListener;

    public void bindDeWatermarkCallback(LifecycleOwner owner, IVideoDeWatermarkCallback deWatermarkCallback) {
        // The stored callback is what createProxy returns for this owner and callback.
        this.deWatermarkCallback = createProxy(owner, deWatermarkCallback, IVideoDeWatermarkCallback.class);
    }

    public void checkFile() {
        Logger.info("VideoEditViewModel", "checkFile");
        if (null == checkFileListener) {
            Logger.warn("VideoEditViewModel", "check file, listener is null");
            return;
        }

        // Each call builds a new CheckFileTask for the entry's current path and starts it with
        // startAsync.
        checkFileTask = new CheckFileTask(videoEditData.path, new InnerVideoEditingListener());
        checkFileTask.startAsync();
    }

    public void startDeWatermark(VideoDeWatermarkType type) {
        Logger.info("VideoEditViewModel", "startDeWatermark");
        if (null == deWatermarkCallback) {
            Logger.warn("VideoEditViewModel", "startDeWatermark, listener is null");
            return;
        }

        // 如果没有取消事件，则先取消
        if (null != processTask) {
            // cancel is called only on a task that has not cancelled yet. The slot is then cleared
            // before the new task is created.
            if (!processTask.isCancel()) {
                processTask.cancel();
            }
            processTask = null;
        }

        // 重新启动任务
        processTask = new VideoDeWatermarkProcessTask(new InnerVideoEditingListener(), videoEditData, type);
        processTask.start();
    }

    public void startExactSubtitle() {
        Logger.info("VideoEditViewModel", "startExactSubtitle");
        if (null == exactSubtitleCallback) {
            Logger.warn("VideoEditViewModel", "startExactSubtitle, listener is null");
            return;
        }

        // The new task takes over processTask, so a later stopDeWatermark or startDeWatermark acts
        // on this subtitle task.
        processTask = new VideoExactSubtitleProcessTask(new InnerVideoEditingListener(), videoEditData);
        processTask.start();
    }

    public void stopDeWatermark() {
        Logger.info("VideoEditViewModel", "stopDeWatermark");

        // Returns quietly when no task has been started, or when the slot was cleared and not
        // filled again.
        if (null == processTask) {
            Logger.warn("VideoEditViewModel", "stopDeWatermark, mVideoEditTask is null");
            return;
        }

        // The cancelled task stays in the slot. The next startDeWatermark sees isCancel true,
        // skips a second cancel, and replaces it.
        processTask.cancel();
    }
}
