package app.main.module.feature.setting.update;

import android.content.Context;

import app.download.FileDownloader;
import app.util.Logger;

import cn.mivovia.elephantclip.ui.setting.bean.AppCheckUpdateData;
import cn.mivovia.elephantclip.ui.setting.callback.IApkDownloadCallback;

/**
 * Downloads the update APK. The download runs on a network thread and records its progress; the
 * screen calls poll() every 500 ms on the main thread, and poll() reports that progress to the
 * callback given to startApkDownload. The end (success or failure) is told once, from the network
 * thread, so the screen's proxied callback hears it on the main thread after its current poll and
 * can stop the polling there.
 */
public class PollingManager {

    private static final String TAG = "PollingManager";
    private static final PollingManager INSTANCE = new PollingManager();

    private IApkDownloadCallback callback;
    private volatile int progress;

    public static PollingManager getInstance() {
        return INSTANCE;
    }

    public synchronized void startApkDownload(Context context, AppCheckUpdateData data, IApkDownloadCallback callback) {
        // A non-null callback marks a running download. A second start is ignored, and its
        // callback hears nothing, not even onApkDownloadStart.
        if (this.callback != null) {
            Logger.warn(TAG, "apk download already running");
            return;
        }
        this.callback = callback;
        progress = 0;
        callback.onApkDownloadStart();
        String fileName = "elephantclip_" + data.versionName + ".apk";
        FileDownloader.getInstance().download(data.apkDownloadUrl, fileName, new FileDownloader.DownloadListener() {
            @Override
            public void onDownloading(int rate) {
                // Written from the network thread without the lock; volatile lets poll() on the
                // main thread see the latest rate.
                progress = rate;
            }

            @Override
            public void onDownloadFailed() {
                // end() clears the callback under the lock, so poll() stops reporting and only the
                // first end call gets a callback to tell.
                IApkDownloadCallback cb = end();
                if (cb != null) {
                    cb.onApkDownloadFailed();
                }
            }

            @Override
            public void onDownloadSuccess() {
                IApkDownloadCallback cb = end();
                if (cb != null) {
                    // 100 is sent before success so the screen shows a full bar even if its last
                    // poll saw less.
                    cb.onApkDownloading(100);
                    cb.onApkDownloadSuccess();
                }
            }
        });
    }

    /** The running download's callback, which is told no more once the download has ended. */
    private synchronized IApkDownloadCallback end() {
        IApkDownloadCallback cb = callback;
        callback = null;
        return cb;
    }

    public synchronized void poll() {
        if (callback != null) {
            callback.onApkDownloading(progress);
        }
    }
}
