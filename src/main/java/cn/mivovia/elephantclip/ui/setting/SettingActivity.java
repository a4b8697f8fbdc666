/*
 * Settings screen that shows the version and opens the agreement and privacy pages in
 * BrowserActivity. It also opens SuggestActivity, checks for updates, shares, and signs out. The
 * "about" row calls startCheckUpdate; hasUpdate opens AppUpdateActivity with force set and this
 * activity as its UpdateCallback, and onClickNow starts the apk download. Download start sends
 * message 328, which polls PollingManager every 500 ms until success or failure removes it.
 * Sign-out hides the logout row and shows its toast at once, without waiting for the server.
 * onDestroy cancels the SettingViewModel's tasks.
 */
package cn.mivovia.elephantclip.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.manager.MessageHandler;
import client.app.main.ui.setting.dialog.ShareDialog;
import app.main.module.feature.setting.update.PollingManager;
import app.setting.viewmodel.SettingViewModel;
import app.toast.ToastView;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.http.APIStore;
import cn.mivovia.elephantclip.ui.browser.BrowserActivity;
import cn.mivovia.elephantclip.ui.browser.bean.BrowserOption;
import cn.mivovia.elephantclip.ui.setting.base.BaseSettingActivity;
import cn.mivovia.elephantclip.ui.setting.bean.AppCheckUpdateData;
import cn.mivovia.elephantclip.ui.setting.bean.ShareType;
import cn.mivovia.elephantclip.ui.setting.callback.IApkDownloadCallback;
import cn.mivovia.elephantclip.ui.setting.callback.IAppCheckUpdateCallback;
import cn.mivovia.elephantclip.ui.setting.vm.AppUpdateViewModel;
import cn.mivovia.elephantclip.ui.suggest.SuggestActivity;

import com.alipay.sdk.app.PayResultActivity;

import app.util.CommonUtil;
import app.util.Logger;

public class SettingActivity extends BaseSettingActivity implements IAppCheckUpdateCallback, IApkDownloadCallback,
        AppUpdateActivity.UpdateCallback {

    public static final String TAG = "SettingActivity";
    public TextView versionName;

    public LinearLayout serviceAgreement;

    public LinearLayout privacyPolicy;

    public LinearLayout suggestionCallback;

    public View viewLogout;

    public LinearLayout aboutApp;

    public LinearLayout appShare;

    public ShareDialog mShareDialog;

    public SettingViewModel mSettingViewModel;

    // repeats every 500 ms while the apk download is running
    public MessageHandler handler = new MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 328 reschedules itself, so the single sendEmptyMessage in onApkDownloadStart
            // keeps the loop running until removeMessages(328) in a download callback; other what
            // values are ignored.
            switch (msg.what) {
                case 328: {
                    PollingManager.getInstance().poll();
                    mainHandler.sendEmptyMessageDelayed(328, 500L);
                }
            }
        }
    };

    public AppUpdateViewModel viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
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

        initTitleBar(PayResultActivity.Utils.getString(R.string.menu_item_setting), true);

        versionName = (TextView) CommonUtil.findView(this, R.id.setting_version);
        // The version shown is the fixed string "0.7", formatted into version_info_string.
        Logger.info("AppUtils", "versionName = 0.7");
        String appVersion = "0.7";
        versionName.setText(PayResultActivity.Utils.getString(R.string.version_info_string, new Object[]{appVersion}));

        serviceAgreement = (LinearLayout) CommonUtil.findView(this, R.id.service_agreement);
        privacyPolicy = (LinearLayout) CommonUtil.findView(this, R.id.privacy_policy);
        suggestionCallback = (LinearLayout) CommonUtil.findView(this, R.id.suggestion_callback);
        aboutApp = (LinearLayout) CommonUtil.findView(this, R.id.about_app);
        appShare = (LinearLayout) CommonUtil.findView(this, R.id.app_share);
        viewLogout = CommonUtil.findView(this, R.id.view_logout);

        // Must run after viewLogout is looked up. It reads "isLogin", which the regular sign-in
        // sets true and the visitor sign-in sets false, so visitors and signed-out users get no
        // logout row.
        setViewLogoutStatus();

        // Runs after every view lookup; each listener is attached only if its view was found.
        setListener();
    }

    @Override
    public void initViewModel() {
        viewModel = getViewModel(AppUpdateViewModel.class);
        // The activity is passed for all three arguments, since it implements the check-update and
        // download callbacks as well as UpdateCallback.
        viewModel.bindCallbacks(this, this, this);

        initSettingViewModel();
    }

    private void initSettingViewModel() {
        mSettingViewModel = getViewModel(SettingViewModel.class);
    }

    private void setViewLogoutStatus() {
        boolean isLogin = PayResultActivity.Utils.getBoolean("isLogin");
        Logger.info("SettingActivity", "setViewLogoutStatus isLogin = " + isLogin);
        CommonUtil.setVisible(viewLogout, isLogin);
    }

    private void setListener() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBrowserActivity(PayResultActivity.Utils.getString(R.string.service_agreement_string), APIStore.SERVICE_PROTOCOL_URL);
            }
        };
        if (serviceAgreement != null) {
            serviceAgreement.setOnClickListener(onClickListener);
        }

        View.OnClickListener onClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBrowserActivity(PayResultActivity.Utils.getString(R.string.privacy_policy_string), APIStore.PRIVACY_URL);
            }
        };
        if (privacyPolicy != null) {
            privacyPolicy.setOnClickListener(onClickListener2);
        }

        View.OnClickListener onClickListener3 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, SuggestActivity.class);
                startActivity(intent);
            }
        };
        if (suggestionCallback != null) {
            suggestionCallback.setOnClickListener(onClickListener3);
        }

        View.OnClickListener onClickListener4 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of the check comes back through hasUpdate, noUpdate or failed below.
                viewModel.startCheckUpdate();
            }
        };
        if (aboutApp != null) {
            aboutApp.setOnClickListener(onClickListener4);
        }

        View.OnClickListener onClickListener5 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        };
        if (appShare != null) {
            appShare.setOnClickListener(onClickListener5);
        }

        View.OnClickListener onClickListener6 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginOut();
            }
        };
        if (viewLogout != null) {
            viewLogout.setOnClickListener(onClickListener6);
        }
    }

    /**
     * The row is hidden and success is shown immediately. The sign-out task posts "loginOut"
     * whether or not the server call succeeds. If mSettingViewModel is null, only the screen
     * changes.
     */
    private void loginOut() {
        Logger.info(TAG, "loginOut");
        CommonUtil.setVisible(viewLogout, false);
        if (mSettingViewModel != null) {
            mSettingViewModel.startSignOutTask();
        }
        ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.logout_success_string));
    }

    private void showShareDialog() {
        // The dialog is built once and reused; its window settings are reapplied on every show.
        if (mShareDialog == null) {
            mShareDialog = new ShareDialog(this, new ShareCallback(this));
        }

        mShareDialog.setCanceledOnTouchOutside(true);
        Window window = mShareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        mShareDialog.show();
    }

    private void startBrowserActivity(String title, String url) {
        Intent intent = new Intent(this, BrowserActivity.class);
        // BrowserActivity receives the title and URL in a BrowserOption under the
        // "KEY_BROWSER_OPTION" extra.
        BrowserOption option = BrowserOption.builder().title(title).url(url).build();
        intent.putExtra("KEY_BROWSER_OPTION", option);
        startActivity(intent);
    }

    /**************** about update ****************/

    @Override
    public void hasUpdate(AppCheckUpdateData data) {
        Logger.info(getTag(), "hasUpdate");
        // force is true, so a manual check always shows the prompt and skips the once-a-day check
        // in AppUpdateActivity.start.
        AppUpdateActivity.start(data, this, this, true);
    }

    @Override
    public void noUpdate() {
        ToastView.getInstance().showResMessage(this, R.string.app_update_no_update_string);
    }

    @Override
    public void failed() {
        ToastView.getInstance().showResMessage(this, R.string.app_update_failed_string);
    }

    @Override
    public void onClickNow(AppCheckUpdateData data) {
        viewModel.startApkDownload(this, data);
    }

    @Override
    public void onClickWait() {
    }

    @Override
    public void onApkDownloading(double rate) {
        // Progress is only logged; the 328 polling loop drives the actual updates.
        Logger.info(getTag(), "onApkDownloading, rate = " + rate);
    }

    @Override
    public void onApkDownloadSuccess() {
        Logger.info(getTag(), "onApkDownloadSuccess");
        // Stops the 500 ms polling loop started in onApkDownloadStart.
        handler.mainHandler.removeMessages(328);
    }

    @Override
    public void onApkDownloadFailed() {
        Logger.info(getTag(), "onApkDownloadFailed");
        // Failure also stops the polling loop, so it never outlives the download.
        handler.mainHandler.removeMessages(328);
    }

    @Override
    public void onApkDownloadStart() {
        Logger.info(getTag(), "onApkDownloadStart");
        ToastView.getInstance().showResMessage(this, R.string.app_update_downloading_string);

        // Starts the self-repeating 328 message that polls PollingManager.
        handler.mainHandler.sendEmptyMessage(328);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSettingViewModel != null) {
            // Cancels the SettingViewModel's pending tasks, such as sign-out, when the screen goes
            // away.
            mSettingViewModel.cancelAllTask();
        }
    }

    /*************** about share ****************/
    public class ShareCallback implements ShareDialog.Callback{

        public Activity activity;

        public ShareCallback(Activity activity){
            this.activity = activity;
        }

        @Override
        public void onClickCallback(ShareType shareType) {
            Logger.info("SettingActivity", "onClickCallback type = " + shareType);
            // The dialog is dismissed before the share starts. The activity saved in the
            // constructor is handed to the share task together with the chosen type.
            mShareDialog.dismiss();
            mSettingViewModel.startWeChatShareTaskAsync(activity, shareType);
        }
    }
}
