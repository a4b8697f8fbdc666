package cn.mivovia.elephantclip.ui.session.callback;

import net.melvovel.proxy.BaseCallback;

/**
 * @ClassName ILoginCallback
 * @Description 登录结果回调
 */
public interface ILoginCallback extends BaseCallback {

    /**
     * @param data the raw sign-in response
     */
    void onLoginSuccess(String data);

    /**
     * The message may be empty; SignInActivity then shows its own default text.
     */
    void onLoginFailed(String message);
}
