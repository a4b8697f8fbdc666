/*
 * Receives APK download events, which AppUpdateViewModel relays from PollingManager to the
 * callback bound by bindCallbacks.
 */
package cn.mivovia.elephantclip.ui.setting.callback;

import net.melvovel.proxy.BaseCallback;

public interface IApkDownloadCallback extends BaseCallback {
    void onApkDownloadStart();

    void onApkDownloading(double progress);

    void onApkDownloadSuccess();

    void onApkDownloadFailed();
}
