/*
 * Writes a bitmap as a PNG into the shared public Pictures directory when the task starts, and
 * reports the outcome through SaveCallback, posting each result with ThreadPoolUtil.postMain. The
 * target directory is resolved once in the constructor. onStart does the whole job: it checks the
 * bitmap, writes the file, then posts either the saved absolute path or a failure message read
 * from the top activity's string resources.
 */
package cn.mivovia.elephantclip.ui.editing.picture.save;

import android.graphics.Bitmap;
import android.os.Environment;

import cn.mivovia.elephantclip.R;

import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import core.app.base.context.ActivityStackManager;
import app.picture.save.SaveCallback;

import app.task.ThreadPoolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @method description:任务队列，图片保存到本地
 */
public class PictureSaveTask extends BaseTask {
    public static final String TAG = "PictureSaveTask";

    /**
     * 保存目录：公共图片目录
     */
    public final File fileSavedDirectory;
    /**
     * 需要保存的bitmap
     */
    public final Bitmap savedBitmap;
    public final SaveCallback callback;

    public PictureSaveTask(Bitmap savedBitmap, SaveCallback callback) {
        // Resolved at construction, so every save by this instance goes to the same directory; the
        // directory must already exist, or opening the FileOutputStream fails and the failure
        // callback runs.
        fileSavedDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        this.savedBitmap = savedBitmap;
        this.callback = callback;
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }

    @Override
    public void onStart() {
        // A null or zero-sized bitmap produces no file; only the failure message is posted.
        if (savedBitmap == null || savedBitmap.getHeight() ==0 || savedBitmap.getWidth() == 0) {
            ThreadPoolUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(
                            ActivityStackManager.getInstance().getTopActivity().getString(R.string.txt_save_picture_failed)
                    );
                }
            });
            return;
        }
        // Names the file after the current time in milliseconds; two saves in the same millisecond
        // share one name, and FileOutputStream replaces the earlier file.
        File file = new File(fileSavedDirectory, System.currentTimeMillis() + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            savedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            ThreadPoolUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    callback.onSaved(file.getAbsolutePath());
                }
            });
        } catch (Exception e) {
            // Any exception from opening, compressing or flushing lands here, so the caller gets
            // onFailed instead of onSaved.
            e.printStackTrace();
            ThreadPoolUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(
                            ActivityStackManager.getInstance().getTopActivity().getString(R.string.txt_save_picture_failed)
                    );
                }
            });
        } finally {
            // Closes the stream on both paths; a close error is only printed and does not change
            // the result already posted.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
