package cn.mivovia.elephantclip.ui.session;

import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.LiveData;

import app.toast.ToastView;
import app.util.CommonUtil;
import app.util.Logger;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.base.BaseActivity;
import cn.mivovia.elephantclip.ui.session.callback.ILoginCallback;
import cn.mivovia.elephantclip.ui.session.task.SignInTask;
import cn.mivovia.elephantclip.ui.session.vm.SignInViewModel;

import com.alipay.sdk.app.PayResultActivity;

import net.melvovel.proxy.BaseViewModel;

/**
 * 登录: the WeChat login button runs SignInTask through SignInViewModel. On success the screen
 * returns result code {@link #RESULT_SIGN_IN} (MineFragment switches on it) and closes; on failure
 * it shows a toast and stays.
 */
public class SignInActivity extends BaseActivity implements ILoginCallback {

    public static final String TAG = "SignInActivity";

    /**
     * Result code of a successful login, also the request code MineFragment starts this screen with.
     */
    public static final int RESULT_SIGN_IN = 319;

    public SignInViewModel signInViewModel;

    /**
     * 微信登录按钮
     */
    public View wechatLogin;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_in;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        super.initView();
        // super.initView() has already filled the title bar fields that initTitleBar uses.
        initTitleBar(PayResultActivity.Utils.getString(R.string.wechat_login), true);
        // Created before any tap, because showProgressDialog does nothing while the dialog is
        // null.
        initProgressDialog();

        wechatLogin = CommonUtil.findView(this, R.id.sign_in_wechat);
        wechatLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSignIn();
            }
        });
    }

    /**
     * 初始化ViewModel: results reach this screen through a proxy of its callback, on the main thread
     * and only while the screen is alive; a recreated screen re-binds to the existing proxy.
     */
    @Override
    public void initViewModel() {
        signInViewModel = getViewModel(SignInViewModel.class);
        ILoginCallback callback = signInViewModel.callback;
        // First start: the proxy is kept in the view model, so it survives recreation of this
        // screen.
        if (callback == null) {
            signInViewModel.callback = signInViewModel.createProxy(this, this, ILoginCallback.class);
        } else if (callback instanceof BaseViewModel.ProxyProvider) {
            LiveData liveData = ((BaseViewModel.ProxyProvider) callback).getLiveDataAvoidTheSame();
            if (liveData != null) {
                liveData.observe(this, new BaseViewModel.ProxyObserver<>(this));
            }
        }
    }

    /**
     * 微信登录
     */
    private void startSignIn() {
        Logger.info(TAG, "startSignIn");
        showProgressDialog();
        // A repeated tap cancels the running login, so only the latest one reports.
        if (signInViewModel.signInTask != null) {
            signInViewModel.signInTask.cancel();
        }
        // The task reports through the view model's listener, and the results reach this screen
        // through the proxy.
        signInViewModel.signInTask = new SignInTask(this, signInViewModel.new LoginRequestListener());
        signInViewModel.signInTask.start();
    }

    @Override
    public void onLoginSuccess(String data) {
        Logger.info(TAG, "onLoginSuccess");
        dismissProgressDialog();
        // Cleared so that onDestroy finds nothing to cancel.
        signInViewModel.signInTask = null;
        setResult(RESULT_SIGN_IN);
        finish();
    }

    @Override
    public void onLoginFailed(String message) {
        Logger.error(TAG, "onLoginFailed message = " + message);
        dismissProgressDialog();
        signInViewModel.signInTask = null;
        // A null or empty message falls back to the generic login-failed text.
        if (TextUtils.isEmpty(message)) {
            message = PayResultActivity.Utils.getString(R.string.login_failed_string);
        }
        ToastView.getInstance().showMessage(this, message);
    }

    @Override
    public void onDestroy() {
        // A login still pending when the screen closes is dropped, so it can't reach a closed screen.
        if (isFinishing() && signInViewModel != null && signInViewModel.signInTask != null) {
            signInViewModel.signInTask.cancel();
            signInViewModel.signInTask = null;
        }
        super.onDestroy();
    }
}
