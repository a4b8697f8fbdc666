/*
 * Shows the user's profile and VIP status, a horizontal list of VIP products, and a buy button
 * that leads to coin payment. initData starts an async product query and fills the header from
 * LoginManager. onSuccess prepends the products and preselects the first into mPayBody, and item
 * clicks replace that choice. Buying requires login and shows a confirm dialog with the amount;
 * pay results return through the proxy IPayCallback. A query_user_info bus event or activity
 * result 319 reloads the header.
 */
package cn.mivovia.elephantclip.ui.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.EventMessage;
import app.login.LoginManager;
import app.base.BaseRecyclerAdapter;
import app.base.BaseViewHolder;
import app.toast.ToastView;
import app.pay.adapter.ProductAdapter;
import app.pay.dialog.GuideRechargeDialog;
import app.pay.dialog.PurchaseConfirmDialog;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.pay.bean.PayBodyBean;
import cn.mivovia.elephantclip.ui.pay.bean.PayType;
import cn.mivovia.elephantclip.ui.pay.callback.IPayCallback;
import cn.mivovia.elephantclip.ui.session.bean.UserData;
import cn.mivovia.elephantclip.ui.setting.base.BaseSettingActivity;
import cn.mivovia.elephantclip.ui.user.bean.Product;
import cn.mivovia.elephantclip.ui.user.bean.ProductData;
import cn.mivovia.elephantclip.ui.user.callback.IQueryProductListener;
import cn.mivovia.elephantclip.ui.user.task.QueryVipProductTask;
import cn.mivovia.elephantclip.ui.user.vm.VipCenterViewModel;

import com.alipay.sdk.app.PayResultActivity;
import com.bumptech.glide.Glide;
import com.calnolor.wheat.wdui.widget.WdRoundImageView;

import app.task.ThreadPoolUtil;
import app.util.CommonUtil;
import app.util.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

public class VipCenterActivity extends BaseSettingActivity implements IQueryProductListener,
        IPayCallback, View.OnClickListener {

    /**
     * 日志
     */
    public static final String TAG = "VipCenterActivity";

    public VipCenterViewModel mVipCenterViewModel;

    public RelativeLayout mUserHeadLayout;

    public WdRoundImageView mUserHeadImg;

    public ImageView mVIpStatusIcon;

    public RecyclerView mProductList;

    public ProductAdapter mProductListAdapter;

    public TextView mUserName;

    public TextView mExpireTime;

    public ImageView mRightAwayBuy;

    public Context mContext;

    public PayBodyBean mPayBody = new PayBodyBean();

    public boolean newVip;

    public GuideRechargeDialog mGuideRechargeDialog;

    public PurchaseConfirmDialog mConfirmDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip_center;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void initData() {
        // Every purchase from this screen uses the coin pay type; only productId and totalAmount
        // change later, in setPayBody.
        mPayBody.payType = PayType.AI_COINS_PAY;
        getVipProduct();
        UserData userData = LoginManager.instance.getUserData();
        // Without stored user data, the header keeps its layout defaults.
        if (null != userData) {
            setUserData(userData);
        }
    }

    @Override
    public void onFailed(String errMsg) {
        // A failed product query only logs; the list and mPayBody are left unchanged.
        Logger.error(TAG, "onFailed");
    }

    @Override
    public void onSuccess(ProductData productData) {
        Logger.info(TAG, "onSuccess");
        final List<Product> productDataList = productData.data;
        if (PayResultActivity.Utils.isEmpty(productDataList)) {
            Logger.error(TAG, "onSuccess productDataList isEmpty");
            return;
        }
        // The adapter and the pay body are updated on the main thread, because this result may
        // arrive on another thread.
        ThreadPoolUtil.postMain(new Runnable() {
            @Override
            public void run() {
                // Products are inserted at index 0, ahead of any items already in the adapter, and
                // the first new product becomes the pay body. For example, if [A, B] is returned,
                // A's id and price are set without any click.
                mProductListAdapter.data.addAll(0, productDataList);
                mProductListAdapter.notifyDataSetChanged();
                setPayBody(PayResultActivity.Utils.getItem(productDataList, 0));
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        mContext = this;
        String vipCenter = PayResultActivity.Utils.getString(R.string.vip_center);
        initTitleBar(vipCenter, true);
        mUserHeadLayout = (RelativeLayout) CommonUtil.findView(this, R.id.user_head_layout);
        mUserHeadImg = (WdRoundImageView) CommonUtil.findView(this, R.id.user_head_image_view);
        mVIpStatusIcon = (ImageView) CommonUtil.findView(this, R.id.vip_status_icon);
        mProductList = (RecyclerView) CommonUtil.findView(this, R.id.product_list);
        mUserName = (TextView) CommonUtil.findView(this, R.id.user_name);
        mExpireTime = (TextView) CommonUtil.findView(this, R.id.expire_time);
        mRightAwayBuy = (ImageView) CommonUtil.findView(this, R.id.right_away_buy);
        // Posted so it runs after layout, when the width is known. An image 120px wide gets a
        // radius of 60, which makes it a circle.
        mUserHeadImg.post(new Runnable() {
            @Override
            public void run() {
                int width = mUserHeadImg.getWidth();
                mUserHeadImg.setCornerRadius(width / 2);
            }
        });
        initAdapter();
        initListener();
    }

    private void initAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        linearLayoutManager.setSmoothScrollbarEnabled(true);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so the list scrolls sideways even
        // though VERTICAL was passed to the constructor.
        linearLayoutManager.setOrientation(0);
        mProductList.setLayoutManager(linearLayoutManager);
        mProductList.setHasFixedSize(true);
        mProductList.setNestedScrollingEnabled(false);
        // The adapter starts with no data; onSuccess fills it later.
        mProductListAdapter = new ProductAdapter(this, null, false);
        mProductListAdapter.clickDelay = 0;
        mProductListAdapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseViewHolder baseViewHolder, Object item, int itemPosition, final int itemClickViewId) {
                Product product = (Product) item;
                Logger.debug(TAG, "initAdapter onItemClick position = " + itemPosition);
                // Stores the tapped position so the full refresh redraws with this index selected,
                // then copies that product into mPayBody.
                mProductListAdapter.selectedIndex = itemPosition;
                mProductListAdapter.notifyDataSetChanged();
                setPayBody(product);
            }
        };
        mProductList.setAdapter(mProductListAdapter);
    }

    @Override
    public void initViewModel() {
        mVipCenterViewModel = getViewModel(VipCenterViewModel.class);
        // The proxy wraps this activity for IPayCallback, so results delivered to payCallback
        // reach onPayParamsSuccess or onPayParamsFailed here.
        mVipCenterViewModel.payCallback = mVipCenterViewModel.createProxy(this, this, IPayCallback.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 319 shows the tip and reloads the header from LoginManager; all other
        // results are ignored.
        if (resultCode == 319) { // 刷新用户信息
            ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.buy_vip_tip));
            UserData userData = LoginManager.instance.getUserData();
            setUserData(userData);
        }
    }

    /**
     * 接受所有事件
     *
     * @param messageWrap
     */
    @Subscribe
    public void onEvent(EventMessage messageWrap) {
        if (null == messageWrap) {
            Logger.error(TAG, "onEvent messageWrap is null");
            return;
        }
        // Only the message named query_user_info is handled; every other event reaching this
        // subscriber is ignored.
        if (CommonUtil.equalsSafe("query_user_info", messageWrap.name)) {
            UserData userData = LoginManager.instance.getUserData();
            setUserData(userData);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initListener, so the bus stops delivering events once
        // the activity is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void initListener() {
        mUserHeadLayout.setOnClickListener(this);
        mRightAwayBuy.setOnClickListener(this);
        // register a event register
        EventBus.getDefault().register(this);
    }

    private void getVipProduct() {
        QueryVipProductTask productTask = new QueryVipProductTask(this);
        productTask.startAsync();
    }

    @Override
    public void onPayParamsFailed(String errMsg) {
        Logger.error(TAG, "onPayParamsFailed");
        // A failure to get pay params opens the recharge guide dialog, which is created on first
        // use and then reused.
        showGuideRechargeDialog();
    }

    @Override
    public void onPayParamsSuccess(String msg) {
        Logger.debug(TAG, "onPayParamsSuccess");
        // newVip was set by setBtnBuyImg from the latest user data, and it picks either the
        // first-purchase message or the renewal message.
        if (newVip) {
            ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.vip_new_success_tip));
        } else {
            ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.vip_renew_success_tip));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_head_layout:
                // Tapping the avatar only checks login; its return value is not used here.
                checkLogin();
                break;
            case R.id.right_away_buy:
                // Buying continues only when checkLogin returns true.
                if (!checkLogin()) {
                    Logger.info(TAG, "is not login");
                    return;
                }
                showPurchaseConfirmDialog();
                break;
            default:
                break;
        }
    }

    private void setUserData(UserData userData) {
        // Called from initData, from the activity result and from the bus event, so each refresh
        // redraws the avatar, status icon, name, expiry and buy button.
        Glide.with(this).load(userData.headImgUrl).centerCrop().into(mUserHeadImg);
        String vipType = userData.vipType;
        setVipStatusImg(isVip(vipType));
        mUserName.setText(userData.userName);
        String vipEndTime = userData.vipEndTime;
        // An empty end time leaves the previous expiry text in place.
        if (CommonUtil.isNotEmpty(vipEndTime)) {
            mExpireTime.setText(PayResultActivity.Utils.getString(R.string.expire_time, vipEndTime));
        }
        setBtnBuyImg(isVip(vipType));
    }

    private boolean isVip(String vipType) {
        // Only the exact value "1" counts as VIP; "0", "2" or any other value means not VIP.
        return CommonUtil.equalsSafe(vipType, "1");
    }

    private void setBtnBuyImg(boolean isVip) {
        // The default is the open icon with newVip true. A VIP gets the renew icon and newVip
        // false, and onPayParamsSuccess reads that flag.
        newVip = true;
        int defIcon = R.drawable.icon_vip_right_away_open;
        if (isVip) {
            defIcon = R.drawable.icon_vip_right_away_renew;
            newVip = false;
        }
        mRightAwayBuy.setImageResource(defIcon);
    }

    private void setVipStatusImg(boolean isVip) {
        int defIcon = R.drawable.mine_icon_vip;
        if (isVip) {
            defIcon = R.drawable.mine_icon_vip_ready_expire_open;
        }
        Glide.with(mContext).load(defIcon).centerCrop().into(mVIpStatusIcon);
    }

    private void setPayBody(Product item) {
        mPayBody.productId = item.productId;
        // String.valueOf turns the price into the amount text, so an int price of 30 gives "30";
        // this is the text the confirm dialog shows.
        mPayBody.totalAmount = String.valueOf(item.price);
    }

    private void showGuideRechargeDialog() {
        if (null == mGuideRechargeDialog) {
            mGuideRechargeDialog = new GuideRechargeDialog(this);
        }
        mGuideRechargeDialog.show();
    }

    private void showPurchaseConfirmDialog() {
        if (null == mConfirmDialog) {
            // The dialog is created once and reused. The listener reads mPayBody when it fires, so
            // it uses the product selected at that time.
            mConfirmDialog = new PurchaseConfirmDialog(this, new PurchaseConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel() {
                    mVipCenterViewModel.startPay(mPayBody, VipCenterActivity.this);
                }
            });
        }
        // An empty amount is shown as "0", while a totalAmount of "30" is shown as "30".
        String coinText = CommonUtil.isEmpty(mPayBody.totalAmount) ? "0" : mPayBody.totalAmount;
        // The message is refreshed on every show, so the reused dialog always displays the current
        // amount.
        mConfirmDialog.message = coinText;
        mConfirmDialog.show();
    }
}
