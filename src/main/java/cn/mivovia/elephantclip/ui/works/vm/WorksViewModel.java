/*
 * Holds a works screen's callbacks and starts the background tasks that load picture works, load
 * or refresh video works, check a file and poll task progress. Each task gets a new
 * InnerGetWorksListener, which forwards each result to whichever callback fields are set when the
 * result arrives and skips the null ones. Delete and file-check results go to both the
 * picture-side and the video-side fields. The progress poll is the only task kept in a field, so a
 * later call can hand it new ids or stop it.
 */
package cn.mivovia.elephantclip.ui.works.vm;

import app.util.Logger;

import cn.mivovia.elephantclip.ui.download.callback.ICheckFileListener;
import cn.mivovia.elephantclip.ui.download.task.CheckFileTask;
import cn.mivovia.elephantclip.ui.works.bean.PictureWorksContent;
import cn.mivovia.elephantclip.ui.works.bean.TaskProgressBean;
import cn.mivovia.elephantclip.ui.works.bean.VideoWorksContent;
import cn.mivovia.elephantclip.ui.works.callback.IDeleteWorksListener;
import cn.mivovia.elephantclip.ui.works.callback.IGetPictureWorksListener;
import cn.mivovia.elephantclip.ui.works.callback.IGetTasksProgressListener;
import cn.mivovia.elephantclip.ui.works.callback.IGetVideoWorksListener;
import cn.mivovia.elephantclip.ui.works.task.GetPictureWorksTask;
import cn.mivovia.elephantclip.ui.works.task.GetTasksProgressTask;
import cn.mivovia.elephantclip.ui.works.task.GetVideoWorksTask;

import net.melvovel.proxy.BaseViewModel;

import java.util.List;

/**
 * 作品列表 视图模型
 * The picture list sets the *Callback fields and the video list the *Listener fields; each
 * fragment has its own instance, so only one set is filled.
 */
public class WorksViewModel extends BaseViewModel {

    public static final String TAG = "WorksViewModel";

    /**
     * 内部监听类，转发给当前设置的回调
     */
    public class InnerGetWorksListener implements IGetPictureWorksListener, IGetVideoWorksListener,
            IDeleteWorksListener, ICheckFileListener, IGetTasksProgressListener {

        /**
         * Being an inner class, the forwarder reads the outer fields when the task reports, not
         * when it starts, so a callback set or cleared after loadPictureWorks still decides where
         * the result goes; a null field drops the result.
         */
        @Override
        public void onGetPictureWorksSuccess(boolean isLoadMore, List<PictureWorksContent> pictureWorksList) {
            if (pictureWorksCallback != null) {
                pictureWorksCallback.onGetPictureWorksSuccess(isLoadMore, pictureWorksList);
            }
        }

        @Override
        public void onGetPictureWorksEnd() {
            if (pictureWorksCallback != null) {
                pictureWorksCallback.onGetPictureWorksEnd();
            }
        }

        @Override
        public void onGetPictureWorksFailed(boolean isLoadMore) {
            if (pictureWorksCallback != null) {
                pictureWorksCallback.onGetPictureWorksFailed(isLoadMore);
            }
        }

        @Override
        public void onGetVideoWorksSuccess(boolean isLoadMore, List<VideoWorksContent> videoWorksList) {
            if (videoWorksListener != null) {
                videoWorksListener.onGetVideoWorksSuccess(isLoadMore, videoWorksList);
            }
        }

        @Override
        public void onGetVideoWorksEnd() {
            if (videoWorksListener != null) {
                videoWorksListener.onGetVideoWorksEnd();
            }
        }

        @Override
        public void onGetVideoWorksFailed(boolean isLoadMore) {
            if (videoWorksListener != null) {
                videoWorksListener.onGetVideoWorksFailed(isLoadMore);
            }
        }

        @Override
        public void onUpdateVideoWorkContentSuccess(String projectId, VideoWorksContent worksBean) {
            if (videoWorksListener != null) {
                videoWorksListener.onUpdateVideoWorkContentSuccess(projectId, worksBean);
            }
        }

        @Override
        public void onUpdateVideoWorkContentFailed(String projectId) {
            if (videoWorksListener != null) {
                videoWorksListener.onUpdateVideoWorkContentFailed(projectId);
            }
        }

        /**
         * Delete results go to both fields; when both are set, each gets the call in turn, picture
         * side first.
         */
        @Override
        public void onDeleteWorksSuccess(int tabItemKey) {
            if (deleteWorksCallback != null) {
                deleteWorksCallback.onDeleteWorksSuccess(tabItemKey);
            }
            if (deleteWorksListener != null) {
                deleteWorksListener.onDeleteWorksSuccess(tabItemKey);
            }
        }

        @Override
        public void onDeleteWorksFailed() {
            if (deleteWorksCallback != null) {
                deleteWorksCallback.onDeleteWorksFailed();
            }
            if (deleteWorksListener != null) {
                deleteWorksListener.onDeleteWorksFailed();
            }
        }

        /**
         * File-check results fan out to both sides in the same way as delete results.
         */
        @Override
        public void onCheckFileFailed(String code) {
            if (checkFileCallback != null) {
                checkFileCallback.onCheckFileFailed(code);
            }
            if (checkFileListener != null) {
                checkFileListener.onCheckFileFailed(code);
            }
        }

        @Override
        public void onCheckFileSuccess() {
            if (checkFileCallback != null) {
                checkFileCallback.onCheckFileSuccess();
            }
            if (checkFileListener != null) {
                checkFileListener.onCheckFileSuccess();
            }
        }

        /**
         * Progress has only a video-side field, so with tasksProgressListener unset the list is
         * dropped.
         */
        @Override
        public void onGetTasksProgressSuccess(List<TaskProgressBean> taskProgressList) {
            if (tasksProgressListener != null) {
                tasksProgressListener.onGetTasksProgressSuccess(taskProgressList);
            }
        }
    }

    // 图片作品列表的回调
    public IGetPictureWorksListener pictureWorksCallback;
    public IDeleteWorksListener deleteWorksCallback;
    public ICheckFileListener checkFileCallback;

    // 视频作品列表的回调
    public IGetVideoWorksListener videoWorksListener;
    /**
     * Same interfaces as the picture-side fields above; the forwarder calls both sides for delete
     * and file-check results.
     */
    public IDeleteWorksListener deleteWorksListener;
    public ICheckFileListener checkFileListener;
    public IGetTasksProgressListener tasksProgressListener;

    /**
     * Non-null while a poll exists; getTasksProgress reuses it, and stopTasksProgress cancels and
     * clears it.
     */
    public GetTasksProgressTask tasksProgressTask;

    /** 获取图片作品，page从0开始 */
    public void loadPictureWorks(int page) {
        Logger.info(TAG, "loadPictureWorks:" + page);
        // A new task on every call and none is kept, so two overlapping loads each report through
        // their own forwarder.
        new GetPictureWorksTask(page, new InnerGetWorksListener()).start();
    }

    /** 获取视频作品，page从0开始 */
    public void getVideoWorks(int page) {
        Logger.info(TAG, "getVideoWorks:" + page);
        new GetVideoWorksTask(page, new InnerGetWorksListener()).start();
    }

    /**
     * Reads pages 0..page again and reports the work with projectId through
     * onUpdateVideoWorkContentSuccess / Failed.
     */
    public void updateVideoWorkContent(int page, String projectId) {
        Logger.info(TAG, "updateVideoWorkContent:" + projectId);
        GetVideoWorksTask task = new GetVideoWorksTask(page, new InnerGetWorksListener());
        // Set before start(), so the id is in place before the task can begin its work.
        task.setProjectIdForUpdate(projectId);
        task.start();
    }

    public void checkFile(String resourceId) {
        Logger.info(TAG, "checkFile");
        // Uses startAsync where the other tasks use start.
        new CheckFileTask(resourceId, new InnerGetWorksListener()).startAsync();
    }

    /**
     * Polls the progress of ids until stopTasksProgress; a running poll just takes the new ids.
     */
    public void getTasksProgress(List<Integer> ids) {
        Logger.info(TAG, "getTasksProgress");
        // A poll that exists and is not cancelled keeps running with the new ids, so repeated
        // calls never make a second poll: calling with [1, 2] and then [3] leaves one task polling
        // [3].
        if (tasksProgressTask != null && !tasksProgressTask.isCancel()) {
            tasksProgressTask.setmIds(ids);
            return;
        }
        // Reached when no poll exists or the stored one was cancelled; the new task replaces it in
        // the field.
        tasksProgressTask = new GetTasksProgressTask(ids, new InnerGetWorksListener());
        tasksProgressTask.start();
    }

    public void stopTasksProgress() {
        Logger.info(TAG, "stopTasksProgress");
        if (tasksProgressTask != null) {
            tasksProgressTask.cancel();
            // Dropping the reference makes the next getTasksProgress build a new task.
            tasksProgressTask = null;
        }
    }
}
