package app.main.module.feature.setting.update;

import android.content.Context;

import app.download.FileDownloader;
import app.util.Logger;

import cn.mivovia.elephantclip.ui.setting.bean.AppCheckUpdateData;
import cn.mivovia.elephantclip.ui.setting.callback.IApkDownloadCallback;

/**
 * Downloads the update APK. The download runs on a network thread and only records its state;
 * the screen calls poll() every 500 ms on the main thread, and poll() reports the progress and,
 * once, the end (success or failure) to the callback given to startApkDownload.
 */
public class PollingManager {

    private static final String TAG = "PollingManager";
    private static final PollingManager INSTANCE = new PollingManager();

    private IApkDownloadCallback callback;
    private volatile int progress;
    private volatile boolean finished;
    private volatile boolean failed;

    public static PollingManager getInstance() {
        return INSTANCE;
    }

    public synchronized void startApkDownload(Context context, AppCheckUpdateData data, IApkDownloadCallback callback) {
        if (this.callback != null) {
            Logger.warn(TAG, "apk download already running");
            return;
        }
        this.callback = callback;
        progress = 0;
        finished = false;
        failed = false;
        callback.onApkDownloadStart();
        String fileName = "elephantclip_" + data.versionName + ".apk";
        FileDownloader.getInstance().download(data.apkDownloadUrl, fileName, new FileDownloader.DownloadListener() {
            @Override
            public void onDownloading(int rate) {
                progress = rate;
            }

            @Override
            public void onDownloadFailed() {
                failed = true;
            }

            @Override
            public void onDownloadSuccess() {
                finished = true;
            }
        });
    }

    public synchronized void poll() {
        IApkDownloadCallback cb = callback;
        if (cb == null) {
            return;
        }
        if (failed) {
            callback = null;
            cb.onApkDownloadFailed();
        } else if (finished) {
            callback = null;
            cb.onApkDownloading(100);
            cb.onApkDownloadSuccess();
        } else {
            cb.onApkDownloading(progress);
        }
    }
}
