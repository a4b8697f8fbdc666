/*
 * Reads a local image file, decodes it with BitmapDecoder, and re-encodes it as a full-quality PNG
 * in memory for upload. An empty path, or a file that is missing or empty, is reported straight to
 * the upload callback. Conversion results go to the ConvertListener: bytes on success, and a
 * failure signal when the output is empty or an exception is thrown.
 */
package cn.mivovia.elephantclip.ui.editing.picture.upload.task;

import android.graphics.Bitmap;
import android.text.TextUtils;

import core.app.base.context.ActivityStackManager;
import core.image.tools.decode.BitmapDecoder;

import cn.mivovia.elephantclip.ui.editing.picture.upload.callback.IPictureUploadCallback;

import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import app.task.ThreadPoolUtil;

import app.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 数据转化工具线程
 */
public class ConvertFileTask extends BaseTask {
    public static final String TAG = "ConvertFileTask";

    public final ConvertListener listener;
    public final IPictureUploadCallback callback;

    /**
     * 需要上传的本地图片
     */
    public final String uploadFilePath;

    public ConvertFileTask(String uploadFilePath, ConvertListener listener, IPictureUploadCallback callback) {
        this.uploadFilePath = uploadFilePath;
        //绑定当前上传任务
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }

    @Override
    public void onStart() {

        // An empty path is reported as retryable, unlike the missing-file case below.
        if (TextUtils.isEmpty(uploadFilePath)) {
            Logger.info(TAG, "file path is empty....");
            ThreadPoolUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    callback.onPictureUploadFailed(true);
                }
            });
            return;
        }
        File file = new File(uploadFilePath);
        // A file that does not exist or has length zero is reported as not retryable.
        if (!file.exists() || file.length() <= 0) {
            ThreadPoolUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    callback.onPictureUploadFailed(false);
                }
            });
            return;
        }

        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            //先进行压缩处理
            Bitmap bitmap = BitmapDecoder.decode(uploadFilePath, ActivityStackManager.getInstance().getTopActivity());
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            // The bitmap is recycled once its PNG bytes are in the stream, since only the bytes
            // are handed on.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // Success and empty-output results reach the listener on the thread running onStart,
            // while the exception path below posts its failure through ThreadPoolUtil.postMain.
            if (listener != null) {
                if (baos.size() > 0) {
                    listener.onConvertFileSuccess(baos.toByteArray());
                } else {
                    listener.onConvertFileFailed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // With no listener, a failed conversion is only printed.
            if (listener != null) {
                ThreadPoolUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConvertFileFailed();
                    }
                });

            }
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface ConvertListener {

        /**
         * 转化成功
         */
        void onConvertFileSuccess(byte[] bytes);

        /**
         * 转化失败
         */
        void onConvertFileFailed();
    }
}
