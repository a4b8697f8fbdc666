/*
 * Holds a SignInTask and a downstream ILoginCallback. The inner LoginRequestListener logs each
 * login result and forwards it to that callback when one is set, so the task can report to the
 * view model without knowing the final receiver.
 */
package cn.mivovia.elephantclip.ui.session.vm;

import cn.mivovia.elephantclip.ui.session.callback.ILoginCallback;
import cn.mivovia.elephantclip.ui.session.task.SignInTask;

import app.util.Logger;
import net.melvovel.proxy.BaseViewModel;

public class SignInViewModel extends BaseViewModel{

    public SignInTask signInTask;

    public ILoginCallback callback;

    public class LoginRequestListener implements ILoginCallback{

        @Override
        public void onLoginSuccess(String result) {
            Logger.info("SignInViewModel", "onLoginSuccess");
            // A result that arrives while no callback is set is only logged.
            if (callback != null) {
                callback.onLoginSuccess(result);
            }
        }

        @Override
        public void onLoginFailed(String errorMessage) {
            Logger.error("SignInViewModel", "onLoginFailed errorMessage = " + errorMessage);
            if (callback != null) {
                callback.onLoginFailed(errorMessage);
            }
        }
    }
}
