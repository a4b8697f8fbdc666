/*
 * Loads local videos and manages a single video upload for a pick screen, passing results to the
 * public listener fields. Loading follows a replace-and-cancel pattern: the old fetcher's loader
 * is cancelled and its resolver cleared before a new fetcher is submitted to the thread pool.
 * Uploads keep one FileUploadProcessTask. restartTask reuses that task only when it was started
 * for the same path. On upload failure, the inner listener forwards the failure and then cancels
 * the current task. Forwarding calls the listener fields directly, so they must be set before any
 * load or upload reports back.
 */
package cn.mivovia.elephantclip.ui.pick.vm;

import android.content.ContentResolver;

import app.pick.model.MediaItem;
import app.pick.fetcher.VideoFetcher;

import cn.mivovia.elephantclip.ui.editing.video.upload.callback.IVideoUploadCallback;
import cn.mivovia.elephantclip.ui.editing.video.upload.task.FileUploadProcessTask;
import cn.mivovia.elephantclip.ui.pick.callback.IVideoListContentListener;

import app.task.ThreadPoolUtil;
import app.task.Cancelable;
import app.util.CommonUtil;
import app.util.Logger;
import net.melvovel.proxy.BaseViewModel;

import java.util.List;

public class VideoPickViewModel extends BaseViewModel {

    /**
     * Replaced on each loadLocalVideo call; its loader holds the pool's Cancelable for the running
     * load.
     */
    public VideoFetcher dataFetcher;
    public IVideoListContentListener listContentListener;
    public IVideoUploadCallback uploadCallback;

    /**
     * The single upload task; startUpLoadVideo cancels it before replacing it.
     */
    public FileUploadProcessTask uploadTask;

    /** 上传视频: an upload still running is cancelled first */
    public void startUpLoadVideo(String path) {
        if (uploadTask != null && !uploadTask.isCancel()) {
            uploadTask.cancel();
        }
        uploadTask = new FileUploadProcessTask(path, new InnerVideoListContentListener());
        uploadTask.startAsync();
    }

    /** 重试上传: the same file resends only the chunks still missing */
    public void restartTask(String path) {
        // Example: if the current task was started for "a.mp4", restartTask("b.mp4") starts a new
        // upload, while restartTask("a.mp4") calls restart on the existing task. A null task also
        // leads to a new upload.
        if (uploadTask == null || !CommonUtil.equalsSafe(uploadTask.mFilePath, path)) {
            startUpLoadVideo(path);
            return;
        }
        // The task reached here may have been cancelled by onVideoUploadFailed; it is still
        // restarted rather than recreated.
        uploadTask.restart();
    }

    /** 获取本地视频资源 */
    public void loadLocalVideo(ContentResolver contentResolver) {
        VideoFetcher oldFetcher = dataFetcher;
        if (oldFetcher != null) {
            // 取消上一次的加载任务
            Cancelable task = oldFetcher.loader;
            if (task != null) {
                // Cancels the previous load and drops its handle so the replaced fetcher holds no
                // pool task.
                task.cancel();
                oldFetcher.loader = null;
            }
            oldFetcher.contentResolver = null;
        }
        dataFetcher = new VideoFetcher(new InnerVideoListContentListener());
        // Set before submitting, because the fetcher runs on the pool as soon as it is submitted.
        dataFetcher.contentResolver = contentResolver;
        dataFetcher.loader = ThreadPoolUtil.submitNormal(dataFetcher);
    }

    /**
     * Non-static, so it reads the outer listener fields and uploadTask at the moment each callback
     * arrives.
     */
    public class InnerVideoListContentListener
            implements IVideoListContentListener, IVideoUploadCallback {

        @Override
        public void onVideoListContentSuccess(List<MediaItem> list) {
            // No null check: listContentListener must already be set when a load completes.
            listContentListener.onVideoListContentSuccess(list);
        }

        @Override
        public void onVideoListContentFailed() {
            listContentListener.onVideoListContentFailed();
        }

        @Override
        public void onVideoUploadSuccess(String path) {
            // 转发数据
            Logger.info("VideoPickViewModel", "onVideoUploadSuccess");
            // uploadCallback must be set before any upload reports, since it is called directly
            // here and in the two methods below.
            uploadCallback.onVideoUploadSuccess(path);
        }

        @Override
        public void onVideoUploadFailed() {
            Logger.info("VideoPickViewModel", "onVideoUploadFailed");
            // 转发数据
            uploadCallback.onVideoUploadFailed();
            // 取消上传任务
            if (uploadTask != null && !uploadTask.isCancel()) {
                // Cancelled only after the failure has been forwarded. The task stays in
                // uploadTask, so restartTask with the same path can still restart it.
                uploadTask.cancel();
            }
        }

        @Override
        public void onVideoUploading(int progress) {
            Logger.info("VideoPickViewModel", "onVideoUploading");
            // 转发数据
            uploadCallback.onVideoUploading(progress);
        }
    }
}
