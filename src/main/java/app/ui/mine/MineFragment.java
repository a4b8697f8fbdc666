/*
 * Shows the personal centre screen, filling its views either from the logged-in user's data or
 * with guest defaults, and routes taps to the settings, VIP, coin purchase, customer service,
 * feedback and sign-in screens. Login changes arrive as EventBus messages, and the message name
 * decides between resetting to guest, rebinding user data and re-applying VIP visibility. The
 * global App.vipEnabled flag decides which VIP and coin elements appear and how tall the menu
 * block is. initView must run first, because every handler writes to the view fields it assigns.
 */
package app.ui.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseFragment;
import app.event.EventMessage;
import app.toast.ToastView;
import app.util.CommonUtil;
import app.util.Logger;
import app.task.ThreadPoolUtil;

import app.login.LoginManager;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.application.App;
import cn.mivovia.elephantclip.ui.customer.CustomerServiceActivity;
import cn.mivovia.elephantclip.ui.pay.PurchaseCoinActivity;
import cn.mivovia.elephantclip.ui.session.SignInActivity;
import cn.mivovia.elephantclip.ui.session.bean.UserData;
import cn.mivovia.elephantclip.ui.setting.SettingActivity;
import cn.mivovia.elephantclip.ui.suggest.SuggestActivity;
import cn.mivovia.elephantclip.ui.user.VipCenterActivity;

import com.alipay.sdk.app.PayResultActivity.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.calnolor.wheat.wdui.widget.WdRoundImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * <PRE>
 * @Description:
 *  个人中心
 * </PRE>
 */
public class MineFragment extends BaseFragment {
    private static final String TAG = "MineFragment";

    /**
     * These view references are assigned in initView and read by the update methods and by
     * AppBarOffsetListener; they stay null until initView runs.
     */
    public AppBarLayout appBarLayout;
    public Toolbar toolbar;
    public TextView titleText;
    public ImageView backButton;
    public WdRoundImageView avatarImage;
    public ImageView vipIcon;
    public TextView nameText;
    public TextView idText;
    public TextView videoNumText;
    public TextView picNumText;
    public LinearLayout signInLayout;
    public TextView coinText;
    public ImageView vipLevelImage;
    public TextView vipEndText;
    public RelativeLayout vipEntry;
    public LinearLayout feedbackEntry;
    public LinearLayout menuLayout;
    public RelativeLayout coinsEntry;
    public View divider;

    @Override
    public void loadData() {

    }

    @Override
    public void initViewModel() {

    }

    @Override
    public int getLayout() {
        return R.layout.mine_fragment_layout;
    }

    @Override
    public String getLogTag() {
        return "MineFragment";
    }

    @Override
    public void initView(View view) {
        appBarLayout = CommonUtil.findViewSafe(view, R.id.app_bar_layout);
        toolbar = CommonUtil.findViewSafe(view, R.id.title_tool_bar);
        titleText = CommonUtil.findViewSafe(view, R.id.title_tv_whole_text);
        backButton = CommonUtil.findViewSafe(view, R.id.btn_back_image_back);
        avatarImage = CommonUtil.findViewSafe(view, R.id.mine_image_avatar);
        vipIcon = CommonUtil.findViewSafe(view, R.id.mine_image_vip_icon);
        nameText = CommonUtil.findViewSafe(view, R.id.mine_text_nick_name);
        idText = CommonUtil.findViewSafe(view, R.id.mine_text_id);
        videoNumText = CommonUtil.findViewSafe(view, R.id.mine_text_watch_video);
        picNumText = CommonUtil.findViewSafe(view, R.id.mine_text_download_pic);
        signInLayout = CommonUtil.findViewSafe(view, R.id.mine_layout_daily_sign_in);
        coinText = CommonUtil.findViewSafe(view, R.id.mine_text_number);
        vipLevelImage = CommonUtil.findViewSafe(view, R.id.mine_image_vip_level);
        vipEndText = CommonUtil.findViewSafe(view, R.id.mine_text_vip_active_end_time);
        vipEntry = CommonUtil.findViewSafe(view, R.id.mine_item_btn_become_vip);
        feedbackEntry = CommonUtil.findViewSafe(view, R.id.mine_layout_feedback);
        menuLayout = CommonUtil.findViewSafe(view, R.id.menu_linear);
        coinsEntry = CommonUtil.findViewSafe(view, R.id.mine_item_btn_coin_purchase);
        divider = CommonUtil.findViewSafe(view, R.id.mine_divider);

        // The ID line stays hidden until bindUserData shows it for a logged-in user.
        CommonUtil.setVisible(idText, false);

        // 需要响应点击事件的控件
        initViewsWithClick(view, R.id.btn_back_image_back, R.id.mine_item_btn_coin_purchase,
                R.id.mine_layout_my_customer, R.id.mine_layout_my_suggest, 2131231130,
                2131231128, R.id.mine_item_btn_become_vip);

        // Posted so it runs after layout, when the width is known; a radius of half the width
        // makes a square avatar round, e.g. 120 px wide gives radius 60.
        avatarImage.post(new Runnable() {
            @Override
            public void run() {
                avatarImage.setCornerRadius(avatarImage.getWidth() / 2);
            }
        });

        // The listener reads toolbar, titleText and backButton from this fragment, so it is added
        // only after those fields are assigned.
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener(this));
        // Registers for events here and unregisters in onDestroy; a recreated view keeps the
        // existing registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Logger.info(TAG, "initView, changeUiByVip");
        // Applies the VIP-dependent layout on every view creation, so a recreated view matches
        // App.vipEnabled.
        updateVisibility();
    }

    /**
     * Shows or hides the six VIP and coin elements together and sizes the menu block to match.
     * When they are hidden, the sign-in and VIP row heights are subtracted, e.g. 300 − 60 − 80 =
     * 160 px if those dimensions were 300, 60 and 80.
     */
    public final void updateVisibility() {
        int visibility = App.vipEnabled ? View.VISIBLE : View.GONE;
        vipIcon.setVisibility(visibility);
        signInLayout.setVisibility(visibility);
        vipEntry.setVisibility(visibility);
        feedbackEntry.setVisibility(visibility);
        coinsEntry.setVisibility(visibility);
        divider.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            menuLayout.getLayoutParams().height = Utils.getDimensionPixelSize(R.dimen.mine_menu_layout_height);
        } else {
            int height = Utils.getDimensionPixelSize(R.dimen.mine_menu_layout_height)
                    - Utils.getDimensionPixelSize(R.dimen.mine_signin_layout_height)
                    - Utils.getDimensionPixelSize(R.dimen.mine_vip_layout_height);
            menuLayout.getLayoutParams().height = height;
        }
    }

    @Override
    public void onViewClick(View v) {
        // Each id registered in initView has a branch here; the view named as a back button opens
        // SettingActivity.
        switch (v.getId()) {
            case R.id.btn_back_image_back:
                // 跳转设置
                Logger.info(getTag(), "go to setting");
                Intent intent3 = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent3);
                break;
            case R.id.mine_item_btn_become_vip:
                // 跳转成为VIP
                if (!checkLogin()) {
                    Logger.warn(TAG, "user is not login");
                    return;
                }
                Logger.info(getTag(), "go to VipCenterActivity");
                Intent intent2 = new Intent(getActivity(), VipCenterActivity.class);
                startActivity(intent2);
                break;
            case R.id.mine_item_btn_coin_purchase:
                // This is the same login gate as the VIP entry, so PurchaseCoinActivity is opened
                // only when checkLogin passes.
                if (!checkLogin()) {
                    Logger.warn(TAG, "user is not login");
                    return;
                }
                // 跳转金币购买
                Intent intent = new Intent(getActivity(), PurchaseCoinActivity.class);
                startActivity(intent);
                Logger.info(getTag(), "go to my coins");
                break;
            case R.id.mine_layout_my_customer:
                // 跳转客服
                Logger.info(getTag(), "go to customer service");
                Intent intent1 = new Intent(getActivity(), CustomerServiceActivity.class);
                startActivity(intent1);
                break;
            case R.id.mine_layout_my_suggest:
                // 跳转反馈页
                Logger.info(getTag(), "go to suggest");
                Intent intent4 = new Intent(getActivity(), SuggestActivity.class);
                startActivity(intent4);
                break;
            // The two raw ids share one path: when the isLogin flag is set nothing happens,
            // otherwise SignInActivity opens with request code 319.
            case 2131231128:
            case 2131231130:
                // 跳转登录
                // 已登录则不处理
                if (Utils.getBoolean("isLogin")) {
                    return;
                }

                // 签到
                Logger.info(getTag(), "go to sign activity");
                Intent intent5 = new Intent(getActivity(), SignInActivity.class);
                startActivityForResult(intent5, 319);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code: only 319, the same number used as the sign-in request code,
        // shows the toast and rebinds from LoginManager; any other result leaves the screen
        // unchanged.
        switch (resultCode) {
            case 319:
                ToastView.getInstance().showMessage(getActivity(), "登录成功");
                bindUserData(LoginManager.instance.getUserData());
                break;
            default:
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventMessage event) {
        EventMessage messageWrap = event;
        if (messageWrap == null) {
            Logger.error(TAG, "onEvent messageWrap is null");
            return;
        } else {
            Logger.info(TAG, "onEvent message = " + messageWrap.name);
        }

        // 退出登录
        if (CommonUtil.equalsSafe("loginOut", messageWrap.name)) {
            // Logout clears the in-memory user, the stored isLogin flag and the stored UserInfo
            // before resetting the views, so a later onResume no longer calls refreshUserInfo.
            LoginManager.instance.userData = null; // 清除用户信息
            Utils.putBoolean("isLogin", false);
            Utils.putPreference("UserInfo", "");
            resetToGuest();
        }
        // 登录失效
        if (CommonUtil.equalsSafe("login_out_date", messageWrap.name)) {
            // An expired session only resets the views; the stored flag and user info are kept, so
            // onResume still calls refreshUserInfo.
            resetToGuest();
        }
        // 登录成功或查询到用户信息后更新UI
        if (CommonUtil.equalsSafe("loginIn", messageWrap.name) ||
                CommonUtil.equalsSafe("query_user_info", messageWrap.name)) {
            // bindUserData returns early when LoginManager holds no user, leaving the current
            // views as they were.
            bindUserData(LoginManager.instance.getUserData());
        }
        if (CommonUtil.equalsSafe("VIP_STATUS_CHANGE", messageWrap.name)) {
            // 根据VIP状态调整界面
            Logger.info(TAG, "onEvent, changeUiByVip");
            // Posted to the main thread because updateVisibility changes views and the event may
            // arrive on another thread.
            ThreadPoolUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    refreshUi(MineFragment.this);
                }
            });
        }
    }

    public static void refreshUi(MineFragment fragment) {
        fragment.updateVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume");
        // No refresh is requested while the flag is unset; a logged-in user is refreshed on every
        // resume.
        if (Utils.getBoolean("isLogin")) {
            LoginManager.instance.refreshUserInfo();
        }
    }

    /**
     * 退出登录
     */
    public final void resetToGuest() {
        // 头像
        Glide.with(MineFragment.this)
                .load(R.drawable.icon_default_head)
                .centerCrop()
                .into(avatarImage);
        // 会员标志
        updateVipIcon(false);
        // 用户昵称
        nameText.setText(Utils.getString(R.string.get_server_user_data));
        // idText gets placeholder text but is then hidden, as in initView, and the counters and
        // VIP helpers fall back to 0 and false.
        idText.setText(Utils.getString(R.string.get_server_data));
        // ID
        CommonUtil.setVisible(idText, false);
        // 观看视频数
        videoNumText.setText("0");
        // 下载图片数
        picNumText.setText("0");
        // 金币数量
        coinText.setText("0");
        // vip 图标
        updateVipBadge(false);
        // vip 到期时间
        updateVipExpire(false, null);
    }

    /**
     * Fills every profile view from userInfo. The VIP flag is derived once, from vipType matching
     * "1", and it drives the icon, the badge and the expiry text; any other value shows the
     * non-VIP state.
     */
    public final void bindUserData(UserData userInfo) {
        if (userInfo == null) {
            Logger.error(TAG, "setUserData userInfo is null");
            return;
        }
        String headUrl = userInfo.headImgUrl;
        String vipType = userInfo.vipType;

        // 头像
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.icon_default_head) // load中显示的图片
                .fallback(R.drawable.icon_default_head) // url为空时显示的图片
                .error(R.drawable.icon_default_head); // load失败时显示的图片
        Glide.with(MineFragment.this)
                .load(headUrl)
                .centerCrop()
                .apply(options)
                .into(avatarImage);

        // 会员标志
        boolean vip = CommonUtil.equalsSafe(vipType, "1");
        updateVipIcon(vip);

        // 用户昵称
        nameText.setText(userInfo.userName);

        // ID
        CommonUtil.setVisible(idText, true);
        // The result is "ID:" followed by the id; for example, userId 1024 shows "ID:1024".
        StringBuilder sb = new StringBuilder("ID:");
        sb.append(userInfo.userId);
        idText.setText(sb.toString());

        // 观看视频数
        videoNumText.setText(String.valueOf(userInfo.videoNum));

        // 下载图片数
        picNumText.setText(String.valueOf(userInfo.picNum));

        // 金币数量
        String numberText = userInfo.df.format(userInfo.aiCoin);
        // The coin count goes through the user's own df formatter, while the other counters use
        // String.valueOf.
        coinText.setText(numberText);

        // vip 图标
        updateVipBadge(vip);

        // vip 到期时间
        updateVipExpire(vip, userInfo.vipEndTime);
    }

    /**
     * 设置VIP等级标签
     * @param isVip 是否是VIP会员
     */
    public final void updateVipBadge(boolean isVip) {
        int resId = isVip ? R.drawable.vip_vip_icon : R.drawable.vip_ord_icon;
        Glide.with(this).load(resId).centerCrop().into(vipLevelImage);
    }

    /**
     * 设置VIP会员到期时间
     * @param isVip 是否是VIP会员
     * @param vipEndTime VIP到期时间
     */
    public final void updateVipExpire(boolean isVip, String vipEndTime) {
        String desc = Utils.getString(R.string.vip_expire_desc_default);
        // Starts from the default description, and only a VIP gets vipEndTime formatted into the
        // expiry text.
        if (isVip) {
            desc = Utils.getString(R.string.vip_expire_desc, vipEndTime);
        }
        vipEndText.setText(desc);
    }

    /**
     * 设置会员图标
     * @param isVip 是否是VIP会员
     */
    public final void updateVipIcon(boolean isVip) {
        // Uses the same isVip switch as updateVipBadge but targets vipIcon, whose visibility
        // updateVisibility controls separately.
        int resId = isVip ? R.drawable.ic_mine_vip : R.drawable.ic_mine_member;
        Glide.with(MineFragment.this)
                .load(resId)
                .centerCrop()
                .into(vipIcon);
    }

}
