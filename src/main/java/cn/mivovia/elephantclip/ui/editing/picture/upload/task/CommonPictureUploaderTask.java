/*
 * Chains two tasks for one picture upload: a ConvertFileTask that turns the file at the given path
 * into PNG bytes, then a PictureUploadTask that sends them. Both are queued in that order at
 * construction. onStart launches the first, and the convert task's success callback hands its
 * bytes to the upload task and launches the next queued task. The caller's callback is shared with
 * both child tasks, so their own failures, progress and success reach it directly, while this
 * class adds only the non-retry failure when conversion fails.
 */
package cn.mivovia.elephantclip.ui.editing.picture.upload.task;

import app.picture.load.TaskQueue;

import cn.mivovia.elephantclip.ui.editing.picture.upload.callback.IPictureUploadCallback;

import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import app.util.Logger;

/**
 * 图片上传合并任务
 */
public class CommonPictureUploaderTask extends BaseTask implements ConvertFileTask.ConvertListener {
    public static final String TAG = "CommonPictureUploaderTa";

    public final IPictureUploadCallback callback;

    /**
     * 多种类型的任务组合
     */
    public final TaskQueue<BaseTask> mQueueTaskList = new TaskQueue<>();

    public final PictureUploadTask uploadTask;

    /**
     * @param uploadFilePath 上传图片的路径
     * @param callback       回调接口
     */
    public CommonPictureUploaderTask(String uploadFilePath, IPictureUploadCallback callback) {
        this.callback = callback;
        uploadTask = new PictureUploadTask(callback);
        // This instance is the convert listener, which is how conversion results come back to
        // drive the queue.
        mQueueTaskList.enqueue(new ConvertFileTask(uploadFilePath, this, callback));
        mQueueTaskList.enqueue(uploadTask);
    }

    /**
     * 开始任务
     */
    @Override
    public void onStart() {
        // Launches only the first queued task; the upload waits until conversion reports success.
        startNextTask(mQueueTaskList);
    }

    /**
     * 取消任务
     */
    @Override
    public void onCancel() {
        super.onCancel();
        cancelAllTasks(mQueueTaskList);
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }

    /**
     * 取消所有任务
     *
     * @param taskList 任务队列
     */
    private void cancelAllTasks(TaskQueue<BaseTask> taskList) {
        taskList.cancelAll();
    }

    /**
     * 图片文件转化成功
     *
     * @param bytes 字节流
     */
    @Override
    public void onConvertFileSuccess(final byte[] bytes) {
        // The bytes must be set before startNextTask, because PictureUploadTask reports a
        // non-retry failure when it starts with no bytes.
        uploadTask.setUploadFileBytes(bytes);
        startNextTask(mQueueTaskList);
    }

    /**
     * 图片文件转化失败
     */
    @Override
    public void onConvertFileFailed() {
        if (callback != null) {
            // Reported as not retryable.
            callback.onPictureUploadFailed(false);
        }
    }

    /**
     * 开启队列中下一个任务
     *
     * @param taskList 任务列表
     */
    private void startNextTask(TaskQueue<BaseTask> taskList) {
        if (taskList == null) {
            Logger.warn(getTaskTag(), "taskList is null");
            return;
        }
        // Returns quietly with only a warning, so no callback fires when the queue has nothing
        // left.
        if (taskList.isEmpty()) {
            //队列为空，直接回到调用方法
            Logger.warn(getTaskTag(), "taskList is empty");
            return;
        }
        // A cancelled task stops the chain here, so bytes from a conversion that finishes later
        // are never uploaded.
        if (isCancel()) {
            Logger.warn(getTaskTag(), "task is canceled");
            return;
        }
        BaseTask nextTask = taskList.next();
        if (nextTask == null) {
            Logger.warn(getTaskTag(), "next is null");
            return;
        }
        nextTask.start();
    }
}
