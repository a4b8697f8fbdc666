/*
 * Splits a file into 1 MiB chunks, uploads each one as its own FileChunkUploadTask, and reports
 * overall progress, success or failure to an IFileUploadCallback. This task is the listener for
 * every chunk task, so its maps are updated from HTTP callback threads under a lock on this
 * instance. A failed chunk is read again and resent until it has failed three times. Chunks
 * already marked successful are skipped when the task starts again.
 */
package cn.mivovia.elephantclip.ui.editing.video.upload.task;

import android.annotation.SuppressLint;
import android.util.SparseArray;


import app.upload.listener2.FileChunkUploadListener;

import cn.mivovia.elephantclip.ui.editing.video.upload.callback.IFileUploadCallback;

import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import app.util.CommonUtil;
import app.util.Logger;

import java.io.File;

/**
 * 文件切片处理任务
 */
public class FileUploadTask  extends BaseTask implements FileChunkUploadListener {

    public static final String TAG = "FileUploadTask";

    /**
     * 上传资源路径
     */
    public String mFilePath;

    /**
     * 上传进度总数
     */
    public static final int PROGRESS_SUM = 100;

    /**
     * 上传结果回调
     */
    public IFileUploadCallback mCallback;

    /**
     * 切片大小:以字节为单位, 1M
     */
    public static final int CHUNK_SIZE = 1024 * 1024;

    /**
     * 上传成功的切片
     */
    @SuppressLint("UseSparseArrays")
    public SparseArray<Boolean> mSuccessMap = new SparseArray<>();

    /**
     * 上传失败的切片,上传失败时 更新此字段 上传成功时 删除此字段
     */
    @SuppressLint("UseSparseArrays")
    public SparseArray<Boolean> mFailedMap = new SparseArray<>();

    /**
     * 文件上传失败次数
     */
    @SuppressLint("UseSparseArrays")
    public SparseArray<Integer> mFailTimeMap = new SparseArray<>();

    /**
     * 切片总数目
     */
    public int chunks;

    /**
     * 文件句柄
     */
    public File file;

    public FileUploadTask(String filePath, IFileUploadCallback callback) {
        mCallback = callback;
        mFilePath = filePath;
    }

    @Override
    public void onStart() {
        // Failure counts and failed marks reset on every start, but mSuccessMap is kept so a rerun
        // resumes where the last one stopped.
        mFailTimeMap.clear();
        mFailedMap.clear();
        uploadFile();
    }

    /**
     * 执行文件上传过程
     */
    private void uploadFile() {
        if (CommonUtil.isEmpty(mFilePath)) {
            Logger.warn(TAG, "upload path is empty");
            mCallback.onFileUploadFailed();
            return;
        }

        file = new File(mFilePath);
        // This is ceiling division. A 2,621,440-byte file is two full chunks plus a remainder, so
        // chunks is 3; exactly 2,097,152 bytes gives 2.
        if (file.length() % CHUNK_SIZE == 0) {
            chunks = (int) (file.length() / CHUNK_SIZE);
        } else {
            chunks = (int) (file.length() / CHUNK_SIZE) + 1;
        }

        byte[] buffer;
        // If the previous run completed every chunk, the counts restart from zero and 0% is
        // reported, so the whole file is sent again.
        if (mSuccessMap.size() == chunks) {
            mSuccessMap.clear();
            mFailTimeMap.clear();
            mCallback.onFileUploading(0);
        }

        for (int i = 0; i < chunks; i++) {
            // 开始偏移
            if (mSuccessMap.get(i + 1) == null || !mSuccessMap.get(i + 1)) {
                buffer = CommonUtil.readChunk((long) i * CHUNK_SIZE, file, CHUNK_SIZE);
                FileChunkUploadTask  mFileChunkUploadTask = new FileChunkUploadTask(i + 1, buffer, this);
                mFileChunkUploadTask.setChunkSize(CHUNK_SIZE);//每个文件分片大小
                mFileChunkUploadTask.setChunkTotal(chunks);//分片总数
                mFileChunkUploadTask.setFileName(mFilePath);//文件名称
                // Every missing chunk is started in this loop without waiting for earlier ones, so
                // the uploads run concurrently.
                mFileChunkUploadTask.start();
            }
        }
    }



    @Override
    public void onFileChunkUploadSuccess(int chunkNum) {
        synchronized (FileUploadTask.this) {
            // The map is keyed by chunk number, so a repeated success for the same chunk does not
            // raise the count.
            mSuccessMap.put(chunkNum, true);
            if (mSuccessMap.size() == chunks) {
                // 全部切片上传成功
                mCallback.onFileUploadSuccess();
            } else {
                // Progress is an integer percent: 3 of 10 chunks gives 3 * 100 / 10 = 30.
                mCallback.onFileUploading(mSuccessMap.size() * PROGRESS_SUM / chunks);
            }
            // A chunk that succeeds after earlier failures loses its failed mark.
            mFailedMap.remove(chunkNum);
        }
    }

    @Override
    public void onFileChunkUploadFailed(int chunkNum) {
        synchronized (FileUploadTask.this) {
            // Counts attempts per chunk: the first failure stores 1, and each later failure adds
            // 1.
            if (mFailTimeMap.get(chunkNum) != null) {
                mFailTimeMap.put(chunkNum, mFailTimeMap.get(chunkNum) + 1);
            } else {
                mFailTimeMap.put(chunkNum, 1);
            }

            // On its third failure a chunk is given up. Only the first chunk to reach this calls
            // onFileUploadFailed. Later ones are only recorded in mFailedMap, because a non-empty
            // map means failure was already reported.
            if (mFailTimeMap.get(chunkNum) >= 3) {
                if (mFailedMap.size() > 0) {
                    // 已经回调失败过了
                    mFailedMap.put(chunkNum, true);
                } else {
                    mFailedMap.put(chunkNum, true);
                    mCallback.onFileUploadFailed();
                }
            } else {
                // 继续请求
                byte[] buffer = CommonUtil.readChunk((long) (chunkNum - 1) * CHUNK_SIZE, file, CHUNK_SIZE);
                // With fewer than three failures, the same bytes are read again from offset
                // (chunkNum - 1) * CHUNK_SIZE and resent; chunk 3, for example, is read again from
                // offset 2,097,152.
                FileChunkUploadTask mFileChunkUploadTask = new FileChunkUploadTask(chunkNum, buffer, this);
                mFileChunkUploadTask.setChunkSize(CHUNK_SIZE);//每个文件分片大小
                mFileChunkUploadTask.setChunkTotal(chunks);//分片总数
                mFileChunkUploadTask.setFileName(mFilePath);//文件名称
                mFileChunkUploadTask.start();
            }
        }
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }
}
