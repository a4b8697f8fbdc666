/*
 * Runs a video compose job in two stages and relays every event to the one listener the UI
 * assigns. startCompose cancels and clears any earlier start and progress tasks, then launches a
 * start task with the video URL, audio URL and intervals. When that task reports
 * onVideoComposeStart with a task id, the inner listener forwards it and starts a progress task
 * for that id. Progress, success and failure from either task reach the listener only while it is
 * set.
 */
package cn.mivovia.elephantclip.ui.editing.video.vm;

import cn.mivovia.elephantclip.ui.editing.video.compose.bean.Interval;
import cn.mivovia.elephantclip.ui.editing.video.compose.bean.VideoComposeStatusBean;
import cn.mivovia.elephantclip.ui.editing.video.compose.callback.IVideoComposeListener;
import cn.mivovia.elephantclip.ui.editing.video.compose.task.VideoComposeProgressTask;
import cn.mivovia.elephantclip.ui.editing.video.compose.task.VideoComposeStartTask;

import net.melvovel.proxy.BaseViewModel;
import app.util.Logger;

import java.util.List;

/**
 * 合成管理
 */
public class VideoComposeViewModel extends BaseViewModel {
    /**
     * Must be assigned before startCompose, which otherwise only logs a warning and returns;
     * events that arrive while it is null are dropped.
     */
    public IVideoComposeListener listener;
    public VideoComposeStartTask startTask;
    public VideoComposeProgressTask progressTask;

    public void startCompose(String videoUrl, String audioUrl, List<Interval> intervals) {
        Logger.info("VideoComposeViewModel", "startDeWatermark");
        if (null == this.listener) {
            Logger.warn("VideoComposeViewModel", "startDeWatermark, listener is null");
            return;
        }

        // 如果没有取消事件，则先取消
        if (null != startTask) {
            if (!startTask.isCancel()) {
                startTask.cancel();
            }
            // Old tasks are cancelled only if not already cancelled, then released, so each run
            // starts from empty slots.
            startTask = null;
        }
        // The previous run's progress task is stopped too, so only the new start task and its
        // later progress task report to the listener.
        if (null != progressTask) {
            if (!progressTask.isCancel()) {
                progressTask.cancel();
            }
            progressTask = null;
        }

        // 重新任务
        startTask = new VideoComposeStartTask(new InnerVideoComposeListener(), videoUrl, audioUrl, intervals);
        startTask.start();
    }

    /**
     * 内部监听器
     */
    public class InnerVideoComposeListener implements IVideoComposeListener {

        @Override
        public void onVideoComposeFailed() {
            if (null != listener) {
                listener.onVideoComposeFailed();
            }
        }

        @Override
        public void onVideoComposeProgress(int process) {
            if (null != listener) {
                listener.onVideoComposeProgress(process);
            }
        }

        @Override
        public void onVideoComposeStart(int timer, String taskId) {
            if (null != listener) {
                listener.onVideoComposeStart(timer, taskId);
            }

            // The progress stage starts only after the listener has been told the job started, and
            // it uses the task id the start task returned.
            startProgressTask(taskId);
        }

        @Override
        public void onVideoComposeSuccess(VideoComposeStatusBean bean) {
            if (null != listener) {
                listener.onVideoComposeSuccess(bean);
            }
        }
    }

    /**
     * 开始任务-进度
     */
    private void startProgressTask(String taskId) {
        Logger.info("VideoComposeViewModel", "startDeWatermark");
        // If the listener was cleared between startCompose and the start callback, no progress
        // task is launched.
        if (null == this.listener) {
            Logger.warn("VideoComposeViewModel", "startDeWatermark, listener is null");
            return;
        }

        // 如果没有取消事件，则先取消
        if (null != progressTask) {
            if (!progressTask.isCancel()) {
                progressTask.cancel();
            }
            progressTask = null;
        }

        // 重新任务
        progressTask = new VideoComposeProgressTask(new InnerVideoComposeListener(), taskId);
        progressTask.start();
    }
}
