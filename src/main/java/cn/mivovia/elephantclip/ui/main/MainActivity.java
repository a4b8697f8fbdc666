/*
 * Hosts the app's three main tabs in a pager that cannot be swiped and is switched by a bottom
 * bar. It also ties together update checks, polling of APK download progress, the privacy consent
 * gate and app-wide EventBus messages. initView registers with EventBus, and initData builds the
 * Home, Works and Mine fragments in that order, so tab index 2 is Mine everywhere below.
 * initViewModel starts the update check, and a found update opens AppUpdateActivity. The user's
 * "now" choice comes back to onClickNow, which starts the download through the view model. While a
 * download runs, message 328 repeats every 500 ms to poll progress, and the success or failure
 * callback cancels it.
 */
package cn.mivovia.elephantclip.ui.main;

import android.os.Message;
import android.view.View;

import app.event.EventMessage;
import core.app.base.context.ActivityStackManager;
import app.manager.AppConfig;
import app.login.LoginManager;
import app.manager.MessageHandler;
import app.base.BaseFragment;
import app.main.module.feature.setting.update.PollingManager;
import app.ui.home.HomeFragment;
import app.ui.mine.MineFragment;
import app.ui.privacy.PrivacyDialog;
import app.ui.adapter.ItemListAdapter;
import app.toast.ToastView;
import app.works.WorksTabFragment;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.application.App;
import cn.mivovia.elephantclip.ui.base.BaseActivity;
import cn.mivovia.elephantclip.ui.session.callback.ILoginCallback;
import cn.mivovia.elephantclip.ui.setting.AppUpdateActivity;
import cn.mivovia.elephantclip.ui.setting.bean.AppCheckUpdateData;
import cn.mivovia.elephantclip.ui.setting.callback.IApkDownloadCallback;
import cn.mivovia.elephantclip.ui.setting.callback.IAppCheckUpdateCallback;
import cn.mivovia.elephantclip.ui.setting.vm.AppUpdateViewModel;
import cn.mivovia.elephantclip.ui.view.BottomBarLayout;
import cn.mivovia.elephantclip.ui.view.NoScrollViewPager;

import com.alipay.sdk.app.PayResultActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import app.task.ThreadPoolUtil;
import app.util.CommonUtil;
import app.util.Logger;

import wheat.lang.text.util.FormatLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements IAppCheckUpdateCallback,
    IApkDownloadCallback, AppUpdateActivity.UpdateCallback, PrivacyDialog.PrivacyCallback {
  public static final String TAG = "MainActivity";

  public NoScrollViewPager mVpContent;
  public BottomBarLayout mBottomBar;
  public AppUpdateViewModel viewModel;
  public List<BaseFragment> mFragments;
  /**
   * Self-rescheduling poll loop: each 328 message triggers one poll and queues the next one 500 ms
   * later. Polling therefore runs about twice a second until removeMessages(328) in the download
   * success or failure callback stops it.
   */
  public MessageHandler handler = new MessageHandler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 328) {
        PollingManager.getInstance().poll();
        mainHandler.sendEmptyMessageDelayed(328, 500);
      }
    }
  };

  /**
   * Initialises the analytics SDK with automatic page collection. It is called only once privacy
   * consent is already stored or has just been given.
   */
  private void initUm() {
    UMConfigure.init(App.context,
        "YOUR_UMENG_APPKEY", "Android", 1, null);
    MobclickAgent.setPageCollectionMode(
        MobclickAgent.PageMode.AUTO);
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_main;
  }

  @Override
  public String getTag() {
    return TAG;
  }

  @Override
  public void initView() {
    super.initView();
    mVpContent = (NoScrollViewPager) CommonUtil.findView(this, R.id.vp_content);
    mBottomBar = (BottomBarLayout) CommonUtil.findView(this, R.id.bottomBarLayout);
    // Pairs with unregister in onDestroy; without this registration onEvent never receives
    // messages.
    EventBus.getDefault().register(this);
  }

  @Subscribe
  public void onEvent(EventMessage messageWrap) {
    if (messageWrap == null) {
      Logger.error(TAG, "onEvent messageWrap is null");
      return;
    }
    Logger.info(TAG, FormatLog
        .newBuilder("onEvent message = ").append(
            messageWrap.name)
        .toString());
    // On logout, moves off the Mine tab (index 2) to Home, then logs in again using AppConfig's
    // static imei. AppConfig is constructed with this activity just before that value is read.
    if (CommonUtil.equalsSafe(
        "loginOut", messageWrap.name)) {
      if (mVpContent.getCurrentItem() == 2) {
        mVpContent.setCurrentItem(0);
      }
      LoginManager instance = LoginManager.instance;
      new AppConfig(this);
      instance.login(AppConfig.imei.toString(), new ILoginCallback() {
        @Override
        public void onLoginSuccess(String message) {
          Logger.info(TAG, "onLoginSuccess");
          // Hops to the main thread before broadcasting, so the video and picture works refresh
          // events are posted from there whatever thread the login callback uses.
          ThreadPoolUtil.postMain(new Runnable() {
            @Override
            public void run() {
              EventBus.getDefault().post(new EventMessage(
                  "update_video_works"));
              EventBus.getDefault().post(new EventMessage(
                  "update_picture_works"));
            }
          });
        }

        @Override
        public void onLoginFailed(String message) {
          Logger.error(TAG, "onLoginFailed, error:" + message);
        }
      });
    }
    if (CommonUtil.equalsSafe(
        "switch_to_mine", messageWrap.name)) {
      if (mVpContent.getCurrentItem() != 2) {
        mVpContent.setCurrentItem(2);
      }
    }
    // Hides the bottom bar while delete mode is active and restores it when delete mode is quit.
    // The null checks keep these events harmless before initView has found the bar.
    if (CommonUtil.equalsSafe(
        "start_to_delete", messageWrap.name)
        && mBottomBar != null) {
      mBottomBar.setVisibility(View.GONE);
    }
    if (CommonUtil.equalsSafe(
        "quit_to_delete", messageWrap.name)
        && mBottomBar != null) {
      mBottomBar.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void initViewModel() {
    viewModel = getViewModel(AppUpdateViewModel.class);
    viewModel.bindCallbacks(this, this, this);
    viewModel.startCheckUpdate();
    // Privacy gate: until KEY_PRIVACY has been stored as true, the dialog is shown and analytics
    // waits for agree(). The dialog uses one shared instance, created only if absent. With consent
    // already stored, analytics starts at once.
    if (!(PayResultActivity.Utils.getBoolean("KEY_PRIVACY"))) {
      if (PrivacyDialog.instance == null) {
        PrivacyDialog.instance = new PrivacyDialog(this, this);
      }
      PrivacyDialog.instance.show();
    } else {
      initUm();
    }
  }

  @Override
  public void initData() {
    mFragments = new ArrayList<>(3);
    mFragments.add(new HomeFragment());
    mFragments.add(new WorksTabFragment());
    mFragments.add(new MineFragment());
    ItemListAdapter mTabAdapter = new ItemListAdapter(mFragments, getSupportFragmentManager());
    mVpContent.setAdapter(mTabAdapter);
    // A limit equal to the fragment count (3) keeps every tab alive while it is off screen, so
    // switching tabs does not rebuild them.
    mVpContent.setOffscreenPageLimit(mFragments.size());
    mBottomBar.setViewPager(mVpContent);
  }

  @Override
  public void onApkDownloadStart() {
    Logger.info(getTag(), "onApkDownloadStart");
    ToastView.getInstance().showResMessage(this, R.string.update_downloading);
    // Starts the handler's 328 poll loop; it runs until onApkDownloadSuccess or
    // onApkDownloadFailed removes the message.
    handler.mainHandler.sendEmptyMessage(328);
  }

  @Override
  public void onApkDownloadSuccess() {
    Logger.info(getTag(), "onApkDownloadSuccess");
    handler.mainHandler.removeMessages(328);
  }

  @Override
  public void onApkDownloadFailed() {
    Logger.info(getTag(), "onApkDownloadFailed");
    handler.mainHandler.removeMessages(328);
  }

  @Override
  public void onApkDownloading(double rate) {
    Logger.info(getTag(), "onApkDownloading, rate = " + rate);
  }

  @Override
  public void failed() {

  }

  @Override
  public void hasUpdate(AppCheckUpdateData data) {
    Logger.info(getTag(), "hasUpdate");
    // Passes this activity as the UpdateCallback, so the user's choice comes back through
    // onClickNow or onClickWait.
    AppUpdateActivity.start(data, this, this, false);
  }

  @Override
  public void noUpdate() {

  }

  @Override
  public void onClickNow(AppCheckUpdateData data) {
    viewModel.startApkDownload(this, data);
  }

  @Override
  public void onClickWait() {

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // pendingTab is a one-shot tab request, with -1 meaning none. It is reset after switching so
    // that later resumes keep the user's current tab.
    if (ActivityStackManager.getInstance().pendingTab != -1) {
      mVpContent.setCurrentItem(ActivityStackManager.getInstance().pendingTab);
      ActivityStackManager.getInstance().pendingTab = -1;
    }
  }

  @Override
  public void agree() {
    PayResultActivity.Utils.putBoolean("KEY_PRIVACY", true);
    initUm();
  }

  @Override
  public void disAgree() {
    // A refusal is stored as false, so the dialog appears again on the next start, and the whole
    // app exits.
    PayResultActivity.Utils.putBoolean("KEY_PRIVACY", false);
    ActivityStackManager.getInstance().exitApp();
  }
}
