/*
 * Receives the single outcome of a version check: hasUpdate with the offer, noUpdate, or failed
 * for any error.
 */
package cn.mivovia.elephantclip.ui.setting.callback;

import cn.mivovia.elephantclip.ui.setting.bean.AppCheckUpdateData;

import net.melvovel.proxy.BaseCallback;

public interface IAppCheckUpdateCallback extends BaseCallback {
    void hasUpdate(AppCheckUpdateData checkUpdateData);

    void noUpdate();

    void failed();
}
