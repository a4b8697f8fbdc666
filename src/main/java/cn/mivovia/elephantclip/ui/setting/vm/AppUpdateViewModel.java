/*
 * Bridges the update screen to the version check and the APK download. bindCallbacks stores
 * proxies of the screen's two callbacks, created with the lifecycle owner, and it must run first,
 * because both start methods just log and return while their callback is null. Each start call
 * hands a fresh AppUpdateVmCallback to the worker, which forwards every event to the stored proxy.
 */
package cn.mivovia.elephantclip.ui.setting.vm;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import cn.mivovia.elephantclip.ui.setting.bean.AppCheckUpdateData;
import cn.mivovia.elephantclip.ui.setting.callback.IApkDownloadCallback;
import cn.mivovia.elephantclip.ui.setting.callback.IAppCheckUpdateCallback;
import cn.mivovia.elephantclip.ui.setting.task.AppCheckUpdateTask;

import app.main.module.feature.setting.update.PollingManager;
import app.util.Logger;
import net.melvovel.proxy.BaseViewModel;

public class AppUpdateViewModel extends BaseViewModel {

    public AppCheckUpdateTask appCheckUpdateTask;
    public IAppCheckUpdateCallback appCheckUpdateCallback;
    public IApkDownloadCallback apkDownloadCallback;

    public void bindCallbacks(LifecycleOwner owner, IAppCheckUpdateCallback checkUpdateCallback, IApkDownloadCallback downloadCallback) {
        // Calling again replaces both proxies, which also redirects results of a check or download
        // already running.
        this.appCheckUpdateCallback = createProxy(owner, checkUpdateCallback, IAppCheckUpdateCallback.class);
        this.apkDownloadCallback = createProxy(owner, downloadCallback, IApkDownloadCallback.class);
    }

    public void startCheckUpdate() {
        Logger.info("SettingViewModel", "startCheckUpdate");
        if (appCheckUpdateCallback == null) {
            Logger.error("SettingViewModel", "appCheckUpdateCallback is null!");
            return;
        }
        // Each call starts a new task and overwrites the reference to the previous one; the
        // previous task is not cancelled here.
        appCheckUpdateTask = new AppCheckUpdateTask(new AppUpdateVmCallback());
        appCheckUpdateTask.startAsync();
    }

    public void startApkDownload(Context context, AppCheckUpdateData updateData) {
        if (apkDownloadCallback == null) {
            Logger.error("SettingViewModel", "apkDownloadCallback is null!");
            return;
        }
        PollingManager manager = PollingManager.getInstance();
        // The download itself runs in the PollingManager singleton; this view model only supplies
        // the relay.
        manager.startApkDownload(context, updateData, new AppUpdateVmCallback());
    }

    /**
     * Reads the outer callback fields at each event rather than capturing them, so it always
     * targets the proxies currently bound.
     */
    public class AppUpdateVmCallback implements IAppCheckUpdateCallback, IApkDownloadCallback {

        @Override
        public void hasUpdate(AppCheckUpdateData checkUpdateData) {
            appCheckUpdateCallback.hasUpdate(checkUpdateData);
        }

        @Override
        public void noUpdate() {
            appCheckUpdateCallback.noUpdate();
        }

        @Override
        public void failed() {
            appCheckUpdateCallback.failed();
        }

        @Override
        public void onApkDownloadStart() {
            apkDownloadCallback.onApkDownloadStart();
        }

        @Override
        public void onApkDownloading(double progress) {
            apkDownloadCallback.onApkDownloading(progress);
        }

        @Override
        public void onApkDownloadSuccess() {
            apkDownloadCallback.onApkDownloadSuccess();
        }

        @Override
        public void onApkDownloadFailed() {
            apkDownloadCallback.onApkDownloadFailed();
        }
    }
}
