package cn.mivovia.elephantclip.ui.splash.callback;

import net.melvovel.proxy.BaseCallback;

/**
 * VIP 开关状态回调.
 */

public interface IVipEnableCallback extends BaseCallback {
    
    /**
     * 查询VIP状态成功.
     *
     * @param isVipEnable 是否开通VIP
     */
    void queryVipStatusSuccess(boolean isVipEnable);
    
    /**
     * 查询VIP状态失败.
     */
    void queryVipStatusFailed();
}
