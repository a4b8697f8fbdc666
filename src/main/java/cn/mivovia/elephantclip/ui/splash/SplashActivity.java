/*
 * Shows a full-screen splash with the version text and opens MainActivity only after three steps
 * have finished: a minimum display time of SHOW_TIME ms, a server VIP-switch query, and a visitor
 * sign-in. initData starts the timer through mHandler and fetches watermarks on a thread pool.
 * initViewModel registers this activity as SplashViewModel's callbacks, then starts
 * QueryVipStatusTask and VisitorSignInTask with the view model's AppVmCallback. Every completion
 * path, success or failure, sets its own flag and calls goToMain. Back and destroy clear the
 * handler's pending messages.
 */
package cn.mivovia.elephantclip.ui.splash;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import core.app.base.context.ActivityStackManager;
import app.manager.AppConfig;
import app.manager.MessageHandler;
import app.common.base.manager.WaterMarkManager;
import app.common.base.manager.WaterMarkRequestCallback;

import http.request.HttpClient;
import app.task.ThreadPoolUtil;
import app.util.CommonUtil;
import app.util.Logger;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.application.App;
import cn.mivovia.elephantclip.ui.base.BaseActivity;
import cn.mivovia.elephantclip.ui.main.MainActivity;
import cn.mivovia.elephantclip.ui.session.callback.ILoginCallback;
import cn.mivovia.elephantclip.ui.session.task.VisitorSignInTask;
import cn.mivovia.elephantclip.ui.splash.callback.IVipEnableCallback;
import cn.mivovia.elephantclip.ui.splash.task.QueryVipStatusTask;
import cn.mivovia.elephantclip.ui.splash.vm.SplashViewModel;
import cn.mivovia.elephantclip.ui.watermark.http.GetWaterMarksHttpEvent;

import com.alipay.sdk.app.PayResultActivity;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity implements IVipEnableCallback, ILoginCallback {
    public static final String TAG = "SplashActivity";
    public static final long SHOW_TIME = 1500;
    
    public static final int GO_TO_MAIN = 1;
    public MessageHandler mHandler = new MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_TO_MAIN:
                    // The flag is set here, not in initData, so it becomes true only once the
                    // SHOW_TIME delay has run out.
                    isShowTimeFinished = true;
                    goToMain();
                    break;
                    
                default:
                    break;
            }
        }
    };
    public SplashViewModel splashViewModel;
    /**
     * These three flags form the only gate in goToMain; none of them is ever reset to false.
     */
    public boolean isVipFinished;
    public boolean isShowTimeFinished;
    public boolean isVisitorFinished;
    
    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }
    
    @Override
    public void initView() {
        // 隐藏状态栏
        Window window = getWindow();
        if (window == null) {
            return;
        }
        
        window.setFlags(0x00000400, 0x00000400);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        
        // 版本信息
        TextView versionTv = CommonUtil.findView(this, R.id.tv_version);
        if (versionTv != null) {
            // The version label is a fixed string here rather than being read from the package.
            String versionName = "0.7";
            Logger.info("AppUtils", "versionName = " + versionName);
            versionTv.setText("Version " + versionName);
        }
    }
    
    @Override
    public void initData() {
        Logger.info(getTag(), "initData");
        // 显示时间
        if (mHandler != null) {
            // This is the only place GO_TO_MAIN is sent, with a 1500 ms delay.
            mHandler.mainHandler.sendEmptyMessageDelayed(GO_TO_MAIN, SHOW_TIME);
        }
        
        // 获取水印信息
        ThreadPoolUtil.submitNormal(new Runnable() {
            @Override
            public void run() {
                WaterMarkManager manager = WaterMarkManager.instance;
                GetWaterMarksHttpEvent event = new GetWaterMarksHttpEvent();
                HttpClient.getInstance().request(event, new WaterMarkRequestCallback(manager));
            }
        });
    }
    
    @Override
    public void initViewModel() {
        // splashViewModel must be assigned before the two calls below, because both write its
        // callback fields.
        splashViewModel = getViewModel(SplashViewModel.class);
        queryVipStatus();
        visitorSignIn();
    }
    
    private void queryVipStatus() {
        Logger.info("AppViewModel", "observeVipStatus");
        // The callback is set before the task starts, since AppVmCallback forwards to this field
        // as soon as a result arrives.
        splashViewModel.vipCallback = this;
        Logger.info("AppViewModel", "startQueryVipStatus");
        new QueryVipStatusTask(splashViewModel.new AppVmCallback()).start();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mHandler != null) {
            // Dropping pending messages keeps a queued GO_TO_MAIN from opening MainActivity after
            // the app has been exited.
            mHandler.mainHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        ActivityStackManager.getInstance().exitApp();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.mainHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
    
    private void visitorSignIn() {
        // When already logged in, no sign-in task runs and no loginCallback is set, so goToMain
        // waits only on the timer and the VIP query.
        if (PayResultActivity.Utils.getBoolean("isLogin")) {
            isVisitorFinished = true;
            return;
        }
        Logger.info("AppViewModel", "observeVipStatus");
        splashViewModel.loginCallback = this;
        
        // 初始化设备信息
        new AppConfig(this);
        String imei = AppConfig.imei.toString();
        Logger.info("AppViewModel", "visitorSignIn");
        new VisitorSignInTask(splashViewModel.new AppVmCallback(), imei).start();
    }
    
    @Override
    public void queryVipStatusSuccess(boolean isVipEnableServer) {
        Logger.info(TAG, "queryVipStatusSuccess, vipEnable = " + isVipEnableServer);
        // The server value is stored app-wide only on success; on failure App's VIP setting is
        // left as it was.
        App.setVipEnable(isVipEnableServer);
        isVipFinished = true;
        goToMain();
    }
    
    @Override
    public void queryVipStatusFailed() {
        Logger.info(TAG, "queryVipStatusFailed");
        isVipFinished = true;
        goToMain();
    }
    
    private void goToMain() {
        Logger.info(getTag(), "goToMain");
        // Whichever step finishes last opens MainActivity. For example, if the VIP reply comes at
        // 400 ms and sign-in at 900 ms, those two calls return without effect, and the timer's
        // call at 1500 ms starts MainActivity and finishes the splash.
        if (isVipFinished && isShowTimeFinished && isVisitorFinished) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
    
    @Override
    public void onLoginSuccess(String accountId) {
        isVisitorFinished = true;
        goToMain();
    }
    
    @Override
    public void onLoginFailed(String message) {
        // A failed sign-in still counts as finished, so the splash proceeds without a logged-in
        // account.
        isVisitorFinished = true;
        goToMain();
    }
    
    @Override
    public String getTag() {
        return TAG;
    }
}
