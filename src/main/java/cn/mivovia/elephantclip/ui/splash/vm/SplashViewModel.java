/*
 * Holds the activity's VIP and login callbacks and relays task results to them through the inner
 * AppVmCallback.
 */
package cn.mivovia.elephantclip.ui.splash.vm;

import cn.mivovia.elephantclip.ui.session.callback.ILoginCallback;
import cn.mivovia.elephantclip.ui.splash.callback.IVipEnableCallback;

import app.util.Logger;

import net.melvovel.proxy.BaseViewModel;

public class SplashViewModel extends BaseViewModel {
    
    public IVipEnableCallback vipCallback;
    public ILoginCallback loginCallback;
    
    /**
     * As a non-static inner class, each instance reads vipCallback and loginCallback at call time.
     * The matching field must be set before any task using this relay delivers a result.
     */
    public class AppVmCallback implements IVipEnableCallback, ILoginCallback {
        
        public AppVmCallback() {
        }
        
        @Override
        public void queryVipStatusSuccess(boolean isVipEnable) {
            Logger.info("AppViewModel", "queryVipStatusSuccess");
            vipCallback.queryVipStatusSuccess(isVipEnable);
        }
        
        @Override
        public void queryVipStatusFailed() {
            Logger.info("AppViewModel", "queryVipStatusFailed");
            vipCallback.queryVipStatusFailed();
        }
        
        @Override
        public void onLoginSuccess(String userId) {
            loginCallback.onLoginSuccess(userId);
        }
        
        @Override
        public void onLoginFailed(String message) {
            loginCallback.onLoginFailed(message);
        }
    }
}
