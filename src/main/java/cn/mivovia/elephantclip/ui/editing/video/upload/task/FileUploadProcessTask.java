/*
 * Drives one video upload as two queued steps: a FileUploadTask that sends the file in chunks,
 * then a FileMergeTask that asks the server to join them. This class is the IFileUploadCallback
 * for both steps and turns their events into IVideoUploadCallback calls. Upload success advances
 * the queue to the merge step, and merge success delivers the resource id. Progress and failure
 * events are dropped once this task is cancelled.
 */
package cn.mivovia.elephantclip.ui.editing.video.upload.task;

import app.picture.load.TaskQueue;

import cn.mivovia.elephantclip.ui.editing.video.upload.callback.IFileUploadCallback;
import cn.mivovia.elephantclip.ui.editing.video.upload.callback.IVideoUploadCallback;

import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import app.util.Logger;

/**
 * Video上传任务
 */
public class FileUploadProcessTask extends BaseTask implements IFileUploadCallback {

    public static final String TAG = "FileUploadProcessTask";

    /**
     * 切分上传包
     */
    public FileUploadTask mFileUploadTask;

    /**
     * 合并上传包
     */
    public FileMergeTask mFileMergeTask;

    /**
     * 视频资源路径
     */
    public String mFilePath;

    /**
     * 执行队列
     */
    public TaskQueue<BaseTask> mQueueTaskList = new TaskQueue<>();

    /**
     * 回调接口
     */
    public IVideoUploadCallback mCallback;

    public FileUploadProcessTask(String filePath, IVideoUploadCallback callback) {
        mFilePath = filePath;
        mCallback = callback;

        mFileUploadTask = new FileUploadTask(filePath, this);
        mFileMergeTask = new FileMergeTask(filePath, this);

        // The merge task runs only when onFileUploadSuccess pulls it with startNextTask, after the
        // upload task has been taken and started.
        mQueueTaskList.enqueue(mFileUploadTask);
        mQueueTaskList.enqueue(mFileMergeTask);
    }

    @Override
    public void onStart() {
        startNextTask(mQueueTaskList);
    }

    @Override
    public void onCancel() {
        super.onCancel();
        cancelAllTasks(mQueueTaskList);
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }

    @Override
    public void onFileUploading(int percentage) {
        if (isCancel()) {
            return;
        }
        mCallback.onVideoUploading(percentage);
    }

    @Override
    public void onFileUploadSuccess() {
        // FileUploadTask calls this when every chunk has succeeded. It starts the merge step
        // unless the queue is empty or this task is cancelled.
        startNextTask(mQueueTaskList);
    }

    @Override
    public void onFileUploadFailed() {
        if (isCancel()) {
            return;
        }

        mCallback.onVideoUploadFailed();
    }

    @Override
    public void onFileMergeSuccess(String resourceId) {
        mCallback.onVideoUploadSuccess(resourceId);
    }

    public void cancelAllTasks(TaskQueue<BaseTask> taskList) {
        taskList.cancelAll();
    }

    /**
     * 重新开始上传任务（取消之前上传）
     */
    public void restart() {
        // First cancels the queued tasks, then calls next until isEmpty reports true, so the queue
        // holds nothing before it is refilled.
        cancelAllTasks(mQueueTaskList);
        while (!mQueueTaskList.isEmpty()) {
            mQueueTaskList.next();
        }

        // Existing instances are reused when present. A reused upload task keeps its record of
        // succeeded chunks, so only chunks not yet uploaded are sent again.
        if (mFileUploadTask == null) {
            mFileUploadTask = new FileUploadTask(mFilePath, this);
        }

        if (mFileMergeTask == null) {
            mFileMergeTask = new FileMergeTask(mFilePath, this);
        }
        mQueueTaskList.enqueue(mFileUploadTask);
        mQueueTaskList.enqueue(mFileMergeTask);
        start();
    }


    /**
     * 校验任务是否可以继续处理
     *
     * @param taskList 要校验的任务列表
     */
    public void startNextTask(TaskQueue<BaseTask> taskList) {
        // Uses the same guards as BaseVideoEditingTask.startNextTask, but is typed for BaseTask
        // because this class extends BaseTask directly.
        if (taskList == null) {
            Logger.warn(getTaskTag(), "taskList is null");
            return;
        }
        if (taskList.isEmpty()) {
            Logger.warn(getTaskTag(), "taskList is empty");
            return;
        }
        if (isCancel()) {
            Logger.warn(getTaskTag(), "task is canceled");
            return;
        }
        BaseTask task = taskList.next();
        if (task == null) {
            Logger.warn(getTaskTag(), "next is null");
            return;
        }
        task.start();
    }

}
