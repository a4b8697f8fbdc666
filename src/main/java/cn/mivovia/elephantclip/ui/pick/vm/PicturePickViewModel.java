/*
 * Loads the device's local pictures and uploads one picture at a time for a pick screen, passing
 * results to observers registered through the two observe methods. Each load creates a new fetcher
 * and each upload creates a new task. Before either is replaced, the previous one is stopped: a
 * fetcher's loader is cancelled and its resolver cleared, and an upload task is cancelled. A new
 * InnerPictureListContentListener receives every callback and forwards it to whichever observer
 * field is set at that moment. If that field is null, the callback is dropped.
 */
package cn.mivovia.elephantclip.ui.pick.vm;

import android.content.ContentResolver;

import androidx.lifecycle.LifecycleOwner;

import app.pick.model.MediaItem;
import app.pick.fetcher.PictureFetcher;

import cn.mivovia.elephantclip.ui.editing.picture.upload.callback.IPictureUploadCallback;
import cn.mivovia.elephantclip.ui.editing.picture.upload.task.CommonPictureUploaderTask;
import cn.mivovia.elephantclip.ui.pick.callback.IPictureListContentListener;

import app.task.ThreadPoolUtil;
import app.task.Cancelable;
import app.util.Logger;
import net.melvovel.proxy.BaseViewModel;

import java.util.List;

/**
 * 选择本地图片界面 ViewModel
 */
public class PicturePickViewModel extends BaseViewModel {

    /**
     * The current fetcher, replaced on every loadLocalPicture call; its loader field holds the
     * Cancelable returned by the thread pool.
     */
    public PictureFetcher dataFetcher;
    public IPictureListContentListener listContentListener;
    public IPictureUploadCallback uploadCallback;

    /**
     * Only the latest upload task is kept, so at most one upload started here is left uncancelled.
     */
    public CommonPictureUploaderTask uploaderTask;

    public void observePictureListContent(LifecycleOwner owner, IPictureListContentListener listener) {
        // The value stored is whatever createProxy returns for this owner, and the inner listener
        // reads this field each time it forwards a result.
        listContentListener = createProxy(owner, listener, IPictureListContentListener.class);
    }

    public void observePictureUpload(LifecycleOwner owner, IPictureUploadCallback callback) {
        uploadCallback = createProxy(owner, callback, IPictureUploadCallback.class);
    }

    /** 上传图片: an upload still running is cancelled first */
    public void startUpLoadPicture(String picturePath) {
        // A task that is already cancelled is not cancelled a second time.
        if (uploaderTask != null && !uploaderTask.isCancel()) {
            uploaderTask.cancel();
        }
        // The inner listener also implements IPictureUploadCallback, so the task's progress and
        // result reach uploadCallback.
        uploaderTask = new CommonPictureUploaderTask(picturePath, new InnerPictureListContentListener());
        uploaderTask.startAsync();
    }

    /** 获取本地图片资源 */
    public void loadLocalPicture(ContentResolver contentResolver) {
        // Reads the field into a local once, so the cleanup below acts on the fetcher being
        // replaced and not on the new one.
        PictureFetcher oldFetcher = dataFetcher;
        if (oldFetcher != null) {
            // 取消上一次的加载任务
            Cancelable task = oldFetcher.loader;
            if (task != null) {
                task.cancel();
                // Clearing loader and contentResolver leaves the old fetcher holding neither the
                // pool task nor the resolver.
                oldFetcher.loader = null;
            }
            oldFetcher.contentResolver = null;
        }
        dataFetcher = new PictureFetcher(new InnerPictureListContentListener());
        Logger.info("PicturePickDataFetcher", "loadLocalPicture");
        // The resolver has to be set before the fetcher is submitted, because submitNormal hands
        // it to the pool to run.
        dataFetcher.contentResolver = contentResolver;
        // Keeping the returned Cancelable on the fetcher lets the next call cancel this load.
        dataFetcher.loader = ThreadPoolUtil.submitNormal(dataFetcher);
    }

    /**
     * Non-static, so every forward reads the outer observer fields at callback time. An observer
     * registered after a load or upload starts still receives that operation's later callbacks.
     */
    public class InnerPictureListContentListener
            implements IPictureListContentListener, IPictureUploadCallback {

        @Override
        public void onPictureListContentSuccess(List<MediaItem> list) {
            // 回调图片集合
            if (listContentListener != null) {
                listContentListener.onPictureListContentSuccess(list);
            }
        }

        @Override
        public void onPictureListContentFailed() {
            if (listContentListener != null) {
                listContentListener.onPictureListContentFailed();
            }
        }

        @Override
        public void onPictureUploadSuccess(String path) {
            if (uploadCallback != null) {
                uploadCallback.onPictureUploadSuccess(path);
            }
        }

        @Override
        public void onPictureUploadFailed(boolean isNetError) {
            if (uploadCallback != null) {
                uploadCallback.onPictureUploadFailed(isNetError);
            }
        }

        @Override
        public void onPictureUploading(int progress) {
            if (uploadCallback != null) {
                uploadCallback.onPictureUploading(progress);
            }
        }
    }
}
