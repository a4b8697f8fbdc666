package cn.mivovia.elephantclip.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calnolor.wheat.component.framework.mvvm.base.BaseMvvmActivity;

import app.core.network.NetworkListener;
import app.login.LoginManager;
import app.toast.ToastView;
import app.util.CommonUtil;
import app.util.Logger;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.broadcast.network.NetworkBroadcastReceiver;

/**
 * @ClassName BaseActivity
 * @Description Activity基类: title bar, progress dialog, network state and login check
 *
 * The title bar is optional: layouts that include it hold the ids actionbar_layout,
 * actionbar_back, actionbar_title and right_rl (with actionbar_right_icon and
 * actionbar_right_text); every member here accepts its absence.
 */
public abstract class BaseActivity extends BaseMvvmActivity implements NetworkListener {

    /**
     * Each of these is null-checked before every use below, so a layout without the title bar
     * works.
     */
    public View mTitleBarLayout;
    public View mActionbarBack;
    public TextView mActionbarTitle;
    public View mActionbarRightLayout;
    public ImageView mActionbarRightIcon;
    public TextView mActionbarRightText;

    public Dialog progressDialog = null;

    public NetworkBroadcastReceiver mNetworkBroadcastReceiver;

    /**
     * Log tag; defaults to the class name for pages that do not name one.
     */
    @Override
    public String getTag() {
        return getClass().getSimpleName();
    }

    /**
     * Finds the title bar views of the layout, if it has them. Subclasses that override this call
     * super first.
     */
    @Override
    public void initView() {
        // Filled only here, so the title bar methods have no effect until super.initView() has
        // run.
        mTitleBarLayout = CommonUtil.findView(this, R.id.actionbar_layout);
        mActionbarBack = CommonUtil.findView(this, R.id.actionbar_back);
        mActionbarTitle = CommonUtil.findView(this, R.id.actionbar_title);
        mActionbarRightLayout = CommonUtil.findView(this, R.id.right_rl);
        mActionbarRightIcon = CommonUtil.findView(this, R.id.actionbar_right_icon);
        mActionbarRightText = CommonUtil.findView(this, R.id.actionbar_right_text);
    }

    /**
     * 初始化标题栏
     *
     * @param title    标题
     * @param showBack 是否显示返回按钮, which calls onBackPressed
     */
    public void initTitleBar(String title, boolean showBack) {
        if (mActionbarTitle != null) {
            mActionbarTitle.setText(title);
        }
        if (mActionbarBack != null) {
            mActionbarBack.setVisibility(showBack ? View.VISIBLE : View.GONE);
            // The listener is set even when the button is hidden.
            mActionbarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        if (mActionbarRightLayout != null) {
            // The plain form always hides the right button; the four-argument form shows it again
            // afterwards.
            mActionbarRightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化带右侧按钮的标题栏. The caller sets the right button's click listener on right_rl.
     *
     * @param rightIconRes 右侧图标, 0 for none
     * @param rightText    右侧文字, empty for none
     */
    public void initTitleBar(String title, boolean showBack, int rightIconRes, String rightText) {
        // Runs the plain form first, which hides right_rl, and then shows it below.
        initTitleBar(title, showBack);
        if (mActionbarRightLayout != null) {
            mActionbarRightLayout.setVisibility(View.VISIBLE);
        }
        if (mActionbarRightIcon != null) {
            if (rightIconRes != 0) {
                mActionbarRightIcon.setImageResource(rightIconRes);
                mActionbarRightIcon.setVisibility(View.VISIBLE);
            } else {
                mActionbarRightIcon.setVisibility(View.GONE);
            }
        }
        if (mActionbarRightText != null) {
            if (!TextUtils.isEmpty(rightText)) {
                mActionbarRightText.setText(rightText);
                mActionbarRightText.setVisibility(View.VISIBLE);
            } else {
                mActionbarRightText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置标题栏背景色
     *
     * @param colorRes color resource id
     */
    public void setTitleBarColor(int colorRes) {
        if (mTitleBarLayout != null) {
            mTitleBarLayout.setBackgroundColor(ContextCompat.getColor(this, colorRes));
        }
    }

    public void initProgressDialog() {
        if (progressDialog == null) {
            // Created only once; later calls keep the first layout.
            progressDialog = progressDialogLoading(this, R.layout.progress_dialog_view);
        }
    }

    /**
     * Also ignored once a dialog exists, so the first layout passed in stays.
     */
    public void initProgressDialog(int layout) {
        if (progressDialog == null) {
            progressDialog = progressDialogLoading(this, layout);
        }
    }

    public void showProgressDialog() {
        // Nothing is shown for a page that is finishing, because the dialog would outlive its
        // window.
        if (progressDialog == null || isFinishing()) {
            return;
        }
        // The isShowing check makes repeated calls harmless; dismissProgressDialog does the same.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog == null) {
            return;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Back press and outside touch both cancel when cancelable.
     */
    public void setProgressDialogCancelable(boolean cancelable) {
        if (progressDialog != null) {
            progressDialog.setCancelable(cancelable);
        }
    }

    public void setProgressDialogCancelListener(DialogInterface.OnCancelListener listener) {
        if (progressDialog != null) {
            progressDialog.setOnCancelListener(listener);
        }
    }

    /**
     * The dialog ignores back and outside touches until setProgressDialogCancelable(true) is
     * called.
     */
    public Dialog progressDialogLoading(Context context, int layoutId) {
        Dialog dialog = new Dialog(context, R.style.mtDialog);
        dialog.getWindow().setContentView(layoutId);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    /**
     * 登录校验
     *
     * @return 校验结果
     */
    public boolean checkLogin() {
        return LoginManager.LoginState.checkLogin(this);
    }

    /**
     * Whether the pending toast is cancelled when this page is destroyed. Pages that show a toast
     * just before closing return false for it.
     */
    public boolean needCancelToast() {
        // By default the pending toast is cancelled in onDestroy.
        return true;
    }

    /**
     * 初始化网络状态广播
     */
    public void initNetwork() {
        // One receiver is reused. It is registered on each onResume and unregistered on onPause,
        // so it only runs while the page is in front.
        if (mNetworkBroadcastReceiver == null) {
            mNetworkBroadcastReceiver = new NetworkBroadcastReceiver(this);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkBroadcastReceiver, intentFilter);
    }

    /**
     * Empty defaults; pages override only the events they need.
     */
    @Override
    public void onNetworkConnected() {

    }

    @Override
    public void onNetworkDisconnected() {

    }

    @Override
    public void onResume() {
        super.onResume();
        initNetwork();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mNetworkBroadcastReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. That case is only logged, so onPause never fails on it.
                unregisterReceiver(mNetworkBroadcastReceiver);
            } catch (IllegalArgumentException e) {
                Logger.warn(getTag(), "network receiver was not registered");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy, so the dialog does not outlive the page's window.
        dismissProgressDialog();
        // Nothing is cancelled when no toast instance exists.
        if (needCancelToast() && ToastView.instance != null) {
            ToastView.instance.cancel();
        }
        super.onDestroy();
    }
}
