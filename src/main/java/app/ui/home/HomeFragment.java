/*
 * Runs the home screen: a three-page banner carousel, entry rows for picking a video, picking a
 * picture and the video porter screen, a VIP badge and a watermark icon. initView binds the views
 * and gives each control its own small listener object that holds this fragment, and loadData then
 * fills and configures the banner. Both picker entries pass through checkUserPermission with
 * request code 10086 for video or 10087 for picture, and onRequestPermissionsResult uses the code
 * to resume the same picker once both storage permissions are granted. VIP state reaches the badge
 * through EventBus login and VIP events, and each resulting update is handed to
 * ThreadPoolUtil.postMain.
 */
package app.ui.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.base.BaseFragment;
import app.event.EventMessage;
import app.login.LoginManager;
import app.util.CommonUtil;
import wheat.lang.text.util.FormatLog;
import app.util.Logger;
import app.task.ThreadPoolUtil;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.pick.PicturePickActivity;
import cn.mivovia.elephantclip.ui.pick.VideoPickActivity;
import cn.mivovia.elephantclip.ui.session.bean.UserData;

import com.alipay.sdk.app.PayResultActivity;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.indicator.IndicatorView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment {

    /**
     * Returned by getLogTag; the picker methods log under getTag(), the fragment's own tag,
     * instead.
     */
    private final static String TAG = "HomePageFragment";

    /**
     * Bound in initView and configured in loadData, so loadData relies on initView having run
     * first.
     */
    public BannerViewPager<String> mBannerViewPager;

    // 轮播图指示器
    public IndicatorView mIndicatorView;

    /**
     * Its height is limited by LayoutHeightLimiter, registered in initView.
     */
    public LinearLayout mTop;

    /**
     * 数据源
     */
    public ArrayList<String> mBannerList;

    public LinearLayout mPickPicture;
    public LinearLayout mPickVideo;
    public LinearLayout mVideoPorter;
    public ImageView mVipCenter;
    public ImageView mWatermarkIv;

    /**
     * checkUserPermission reads index 0 and index 1 separately, but when either is missing it
     * requests the whole array.
     */
    public static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public int getLayout() {
        return R.layout.editor_fragment_home;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void initViewModel() {
    }

    @Override
    public void initView(View rootView) {
        // mVipCenter must be bound before updateVipButton, which returns early while it is null.
        mWatermarkIv = (ImageView) CommonUtil.findViewSafe(rootView, R.id.image_watermark);
        mVipCenter = (ImageView) CommonUtil.findViewSafe(rootView, R.id.image_vip_center);
        updateVipButton();
        // The selected state above is set at once, while the visible or gone state from
        // App.vipEnabled is applied through a posted VipVisibilityUpdater.
        ThreadPoolUtil.postMain(new VipVisibilityUpdater(this));

        mBannerViewPager = (BannerViewPager<String>) CommonUtil.findViewSafe(rootView, R.id.banner_view_pager);

        // 设置轮播图的宽高
        ViewGroup.LayoutParams layoutParams = mBannerViewPager.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Integer arithmetic: with a screen width of 1080 and dpToPx(56.0F) returning 168, the
        // height is (1080 - 168) * 56 / 92 = 51072 / 92 = 555, the remainder dropped.
        layoutParams.height = (CommonUtil.getScreenWidth(mBannerViewPager.getContext())
                - PayResultActivity.Utils.dpToPx(56.0F)) * 56 / 92;
        mBannerViewPager.setLayoutParams(layoutParams);
        ViewPager2 viewPager2 = (ViewPager2) CommonUtil.findViewSafe(mBannerViewPager, R.id.vp_main);
        if (viewPager2 != null) {
            // 设置滑动的没有水波纹呢效果
            RecyclerView recyclerView = (RecyclerView) PayResultActivity.Utils.castOrNull(viewPager2.getChildAt(0),
                    RecyclerView.class);
            if (recyclerView != null) {
                recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
        }

        mIndicatorView = (IndicatorView) CommonUtil.findViewSafe(rootView, R.id.indicator_view);
        mTop = (LinearLayout) CommonUtil.findViewSafe(rootView, R.id.ll_top);
        //监听layout 变化
        mTop.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutHeightLimiter(this));

        mPickVideo = (LinearLayout) CommonUtil.findViewSafe(rootView, R.id.ll_pick_video);
        mVideoPorter = (LinearLayout) CommonUtil.findViewSafe(rootView, R.id.ll_video_porter);
        mPickPicture = (LinearLayout) CommonUtil.findViewSafe(rootView, R.id.ll_pick_picture);
        mVipCenter.setOnClickListener(new VipCenterClickListener(this));
        mWatermarkIv.setOnClickListener(new WatermarkClickListener(this));
        mPickVideo.setOnClickListener(new PickVideoClickListener(this));
        mVideoPorter.setOnClickListener(new VideoPorterClickListener(this));
        mPickPicture.setOnClickListener(new PickPictureClickListener(this));
        // Registered here and removed in onDestroy; a recreated view keeps the existing
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewClick(View view) {

    }

    @Override
    public void loadData() {

        // A new list is built on every call, and these three names are the entries passed to
        // create below.
        mBannerList = new ArrayList<>();
        mBannerList.add("pic_banner_1");
        mBannerList.add("pic_banner_2");
        mBannerList.add("pic_banner_3");

        // 设置轮播图
        BannerViewPager<String> bannerViewPager = mBannerViewPager;// 视图设置
        Lifecycle lifecycle = getLifecycle();// 生命周期

        // Adding the banner as an observer lets it receive this fragment's lifecycle events.
        lifecycle.addObserver(bannerViewPager);// 监听声明周期

        bannerViewPager.setIndicatorVisibility(View.GONE);

        bannerViewPager.setIndicatorSlideMode(4);

        //设置指示器,支持自定义指示器
        IndicatorView indicator = mIndicatorView;
        // instanceof is false for null, so this only skips attaching the indicator when the view
        // was not found.
        if (indicator instanceof View) {
            bannerViewPager.setIndicatorView(indicator);
        }

        bannerViewPager.setPageMargin(PayResultActivity.Utils.dpToPx(14.0F));

        bannerViewPager.setRevealWidth(PayResultActivity.Utils.dpToPx(14.0F), PayResultActivity.Utils.dpToPx(14.0F));

        bannerViewPager.setIndicatorStyle(4);

        bannerViewPager.setIndicatorSliderGap(PayResultActivity.Utils.dpToPx(4.0F));
        bannerViewPager.setIndicatorHeight(PayResultActivity.Utils.dpToPx(5.0F));

        bannerViewPager.setIndicatorSliderColor(PayResultActivity.Utils.getColor(R.color.black_30),
                PayResultActivity.Utils.getColor(R.color.purple_850BE8_));

        bannerViewPager.setIndicatorSliderWidth(PayResultActivity.Utils.dpToPx(5.0F), PayResultActivity.Utils.dpToPx(14.0F));


        // Autoplay is switched off just below, so the branch that turns looping back on runs only
        // if isAutoPlay still reports true.
        bannerViewPager.setCanLoop(false);
        boolean s_isShowIndicator = false;
        bannerViewPager.setAutoPlay(s_isShowIndicator);
        bannerViewPager.setAutoPlay(s_isShowIndicator);

        if (bannerViewPager.isAutoPlay()) {
            bannerViewPager.setCanLoop(true);
        }

        bannerViewPager.setPageStyle(8);
        float s_pageMargin = 0.85f;
        bannerViewPager.setPageScale(s_pageMargin);
        // The adapter is set before create, which hands the banner its data.
        bannerViewPager.setAdapter(new BannerAdapter());
        bannerViewPager.create(mBannerList);
    }

    @Subscribe
    public void onEvent(EventMessage messageWrap) {
        // A null event is logged and ignored instead of being dereferenced.
        if (messageWrap == null) {
            Logger.error(TAG, "onEvent messageWrap is null");
            return;
        }
        Logger.info(TAG, FormatLog.newBuilder("onEvent message = ").append(messageWrap.name).toString());
        // 退出登录
        if (CommonUtil.equalsSafe("loginOut", messageWrap.name) ||
                CommonUtil.equalsSafe("login_out_date", messageWrap.name)) {
            ThreadPoolUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    refreshVipStatus(HomeFragment.this);
                }
            });
        }
        // Login and user-info events refresh the badge the same way, so it follows the current
        // user data.
        if (CommonUtil.equalsSafe("loginIn", messageWrap.name) ||
                CommonUtil.equalsSafe("query_user_info", messageWrap.name)) {
            ThreadPoolUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    refreshVipStatus(HomeFragment.this);
                }
            });
        }
        // 开启关闭vip 功能
        if (CommonUtil.equalsSafe("VIP_STATUS_CHANGE", messageWrap.name)) {
            Logger.info(TAG, "onEvent, changeUiByVip");
            ThreadPoolUtil.postMain(new VipVisibilityUpdater(this));
        }

    }

    /**
     * Static pass-through used by the posted runnables in onEvent.
     */
    public static void refreshVipStatus(HomeFragment homeFragment) {
        homeFragment.updateVipButton();
    }

    /**
     * No user clears the selected state, and only a vipType equal to "1" sets it; before initView
     * binds mVipCenter the call does nothing.
     */
    public final void updateVipButton() {
        if (null == mVipCenter) {
            return;
        }
        UserData user = LoginManager.instance.getUserData();
        if (user == null) {
            mVipCenter.setSelected(false);
        } else {
            String vipType = user.vipType;
            boolean vip = CommonUtil.equalsSafe(vipType, "1");
            mVipCenter.setSelected(vip);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //应用销毁时必须移除所有感兴趣的事件
        EventBus.getDefault().unregister(this);
    }

    /**
     * 判断是否通过了所需的全部权限，不满足的话动态申请
     *
     * @return 是否满足
     */
    public final boolean checkUserPermission(boolean isRequest, int requestCode) {
        // Below API 23 access is reported as granted at once; a fragment with no activity reports
        // false without requesting anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity tempCompatActivity = getActivity();
            if (null == tempCompatActivity) {
                return false;
            }
            //读取存储卡的权限
            int readStoragePermission = tempCompatActivity.checkSelfPermission(REQUIRED_PERMISSIONS[0]);
            int writeStoragePermission = tempCompatActivity.checkSelfPermission(REQUIRED_PERMISSIONS[1]);
            // If either permission is missing the method returns false, and with isRequest set
            // both are requested under requestCode, whose answer arrives in
            // onRequestPermissionsResult.
            if (readStoragePermission != PackageManager.PERMISSION_GRANTED
                    || writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
                if (isRequest && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(REQUIRED_PERMISSIONS, requestCode);
                }
                return false;
            }
            return true;
        } else {
            // 不是6.0以上的版本，不用处理权限
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isRequest = false;
        // The re-check passes isRequest false, so a refusal ends here without prompting again;
        // only full access opens the picker for a known code, and other codes do nothing.
        boolean isPassPermission = this.checkUserPermission(isRequest, requestCode);
        if (isPassPermission) {
            switch (requestCode) {
                case 10086:
                    goToPickVideo();
                    break;
                case 10087:
                    goToPickPicture();
                    break;
                default:
            }
        }
    }

    public final void goToPickVideo() {
        Logger.info(getTag(), "go to pick video");
        Intent intent = new Intent(getActivity(), VideoPickActivity.class);
        startActivity(intent);
    }

    public final void goToPickPicture() {
        Logger.info(getTag(), "go to pick picture");
        Intent intent = new Intent(getActivity(), PicturePickActivity.class);
        startActivity(intent);
    }

    //轮播图片适配器
    public class BannerAdapter extends com.jalbeno.adapter.BannerAdapter<String> {

        /**
         * Reference to the outer fragment, read by BannerPageClickListener through its owner
         * field.
         */
        final HomeFragment fragment = HomeFragment.this;

    }
}
