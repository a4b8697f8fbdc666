/*
 * Lets the user buy AI coins. It shows the current balance, a three-column grid of coin packages
 * read from the bundled coins.json asset, and a choice between WeChat Pay and Alipay. One shared
 * PayBodyBean collects the order. The pay-type selectors set its payType, and the initial load or
 * a package tap sets a fixed productId and the package price as totalAmount. confirmPay hands that
 * body to the view model, whose pay-parameter results come back through the IPayCallback methods.
 * The balance is redrawn whenever a query_user_info event arrives on EventBus, and onDestroy
 * unregisters and releases any payment task.
 */
package cn.mivovia.elephantclip.ui.pay;

import android.content.res.AssetManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.event.EventMessage;
import app.login.LoginManager;
import app.base.BaseRecyclerAdapter;
import app.base.BaseViewHolder;
import app.ui.coin.CoinsAdapter;
import app.toast.ToastView;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.base.BaseActivity;
import cn.mivovia.elephantclip.ui.pay.bean.CoinsBean;
import cn.mivovia.elephantclip.ui.pay.bean.CoinsData;
import cn.mivovia.elephantclip.ui.pay.bean.PayBodyBean;
import cn.mivovia.elephantclip.ui.pay.bean.PayType;
import cn.mivovia.elephantclip.ui.pay.callback.IPayCallback;
import cn.mivovia.elephantclip.ui.pay.task.PayTask;
import cn.mivovia.elephantclip.ui.pay.vm.PurchaseCoinViewModel;
import cn.mivovia.elephantclip.ui.session.bean.UserData;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayResultActivity;

import app.util.CommonUtil;
import app.util.Logger;

import wheat.lang.text.util.FormatLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PurchaseCoinActivity extends BaseActivity implements View.OnClickListener,
        IPayCallback {
    public static final String TAG = "PurchaseCoinActivity";

    public PurchaseCoinViewModel mPurchaseCoinViewModel;
    public ImageView mBackIv;
    public TextView mCoins;
    public RecyclerView mScrollRecyclerView;
    public CoinsAdapter mCoinsAdapter;
    public LinearLayout mWeChatPay;
    public LinearLayout mAlPay;
    /**
     * Created with the field so that the selection handlers can write into it before any package
     * is chosen.
     */
    public PayBodyBean mPayBody = new PayBodyBean();


    @Override
    public int getLayoutId() {
        return R.layout.activity_purchase_coin;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void initData() {
        setCoinsText(LoginManager.instance.getUserData());
    }

    @Override
    public void initView() {
        super.initView();
        mBackIv = (ImageView) CommonUtil.findView(this,
                R.id.backIv);
        mWeChatPay = (LinearLayout) CommonUtil.findView(this, R.id.wechat_part);
        mAlPay = (LinearLayout) CommonUtil.findView(this, R.id.al_pay);
        mCoins = (TextView) CommonUtil.findView(this,
                R.id.coins);
        mCoins = (TextView) CommonUtil.findView(this,
                R.id.coins);
        initScrollRecyclerView();
        // Runs before the listeners are attached, making WeChat Pay the preselected method with
        // its row marked selected.
        selectedWeChatPay();
        setListener();
    }

    @Override
    public void initViewModel() {
        mPurchaseCoinViewModel = this.getViewModel(PurchaseCoinViewModel.class);
        // The view model's payCallback is a proxy built for IPayCallback with this activity, so
        // pay-parameter results arrive in onPayParamsSuccess and onPayParamsFailed.
        mPurchaseCoinViewModel.payCallback =
                mPurchaseCoinViewModel.createProxy(
                        this, this,
                        IPayCallback.class);
    }


    private void initScrollRecyclerView() {
        mScrollRecyclerView = (RecyclerView) CommonUtil.findView(this,
                R.id.scroll_recycler_view);
        //瀑布流布局管理器,第一个参数为列数，第二个参数为排列方向
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL);
        mScrollRecyclerView.setLayoutManager(manager);
        mCoinsAdapter = new CoinsAdapter(this, null, false);
        // A tap records the position as selected, redraws every item to move the highlight, and
        // copies that package's price into the order. For example, tapping a package priced 30
        // sets totalAmount to "30".
        mCoinsAdapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener<CoinsData>() {
            @Override
            public void onItemClick(BaseViewHolder holder, CoinsData data, int position,
                                    int viewType) {
                FormatLog.log("onItemClick position = ", position, TAG);
                mCoinsAdapter.selectedIndex = position;
                mCoinsAdapter.notifyDataSetChanged();
                setPayBodyBean(String.valueOf(data.price));
            }
        };
        mScrollRecyclerView.setAdapter(mCoinsAdapter);
        reSetAdapter();
    }

    private void reSetAdapter() {
        // Read the coin list bundled in assets; on failure the text is left empty
        StringBuilder builder = new StringBuilder();
        AssetManager assets = getAssets();
        BufferedReader reader = null;
        InputStreamReader streamReader = null;
        try {
            streamReader = new InputStreamReader(assets.open("coins.json"), "UTF-8");
            reader = new BufferedReader(streamReader);
            String line;
            // Joins the lines with no separators into one JSON string.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            Logger.errorWithCause("FileUtils", "assets read exception", e);
            // On a read error any partly read text is dropped, so a truncated file is never
            // parsed.
            builder.delete(0, builder.length());
        } finally {
            // Closing in finally releases both readers even after a read failure.
            PayResultActivity.Utils.closeQuietly(reader);
            PayResultActivity.Utils.closeQuietly(streamReader);
        }
        CoinsBean coinsBean = JSON.parseObject(builder.toString().trim(), CoinsBean.class);
        // A null result leaves the grid empty and the order without an amount.
        if (coinsBean == null) {
            Logger.error(TAG, "setAdapter coinsBean is null");
            return;
        }
        // Inserts the packages at the front of the adapter's list and fills the order with the
        // first package's price, so confirmPay has an amount before any tap.
        mCoinsAdapter.data.addAll(0, coinsBean.data);
        mCoinsAdapter.notifyDataSetChanged();
        setPayBodyBean(String.valueOf(PayResultActivity.Utils.
                getItem(coinsBean.data, 0).price));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.al_pay:
                selectedAliPay();
                break;
            case R.id.wechat_part:
                selectedWeChatPay();
                break;
            case R.id.backIv:
                finish();
                break;
            default:
                break;
        }
    }

    public void confirmPay(View view) {
        Logger.debug(TAG, "confirmPay");
        if (mPayBody == null) {
            Logger.error(TAG, "mPayBody 参数不合法");
            return;
        }
        // Sends the order with whatever pay type and amount the latest selections wrote into it.
        mPurchaseCoinViewModel.startPay(mPayBody, this);
    }

    private void selectedWeChatPay() {
        // The two selectors keep exactly one payment row marked selected, with the order's payType
        // matching that row.
        mPayBody.payType = PayType.WEChAT_PAY;
        if (mWeChatPay != null) {
            mWeChatPay.setSelected(true);
        }
        if (mAlPay != null) {
            mAlPay.setSelected(false);
        }
    }

    private void selectedAliPay() {
        mPayBody.payType = PayType.ALI_PAY;
        if (mWeChatPay != null) {
            mWeChatPay.setSelected(false);
        }
        if (mAlPay != null) {
            mAlPay.setSelected(true);
        }
    }

    private void setListener() {
        if (mBackIv != null) {
            mBackIv.setOnClickListener(this);
        }
        if (mWeChatPay != null) {
            mWeChatPay.setOnClickListener(this);
        }
        if (mAlPay != null) {
            mAlPay.setOnClickListener(this);
        }
        // Registered while initView runs and unregistered in onDestroy; without it onEvent would
        // never see balance refreshes.
        EventBus.getDefault().register(this);
    }

    /**
     * 刷新AI币数量
     */
    @Subscribe
    public void onEvent(EventMessage messageWrap) {
        if (messageWrap == null) {
            Logger.error(TAG, "onEvent messageWrap is null");
            return;
        }
        if (CommonUtil.equalsSafe(
                "query_user_info", messageWrap.name)) {
            // The event only signals a change; the balance itself is re-read from LoginManager's
            // user data.
            setCoinsText(LoginManager.instance.getUserData());
        }
    }

    private void setCoinsText(UserData userData) {
        if (userData == null) {
            Logger.error(TAG, "setCoinsText userData is null");
            return;
        }
        // Formats the balance with the user data's own formatter. An empty result keeps the text
        // that was shown before.
        String coins = userData.df.format(userData.aiCoin);
        if (CommonUtil.isEmpty(coins)) {
            Logger.error(TAG, "setCoinsText coins is null");
            return;
        }
        mCoins.setText(coins);
    }

    private void setPayBodyBean(String price) {
        // productId is always "3"; only the amount changes with the chosen package, stored as the
        // price turned into a string.
        mPayBody.productId = "3";
        mPayBody.totalAmount = price;
    }

    @Override
    public void onPayParamsSuccess(String message) {
        ToastView.getInstance().showMessage(this,
                PayResultActivity.Utils.getString(R.string.pay_params_success));
    }

    @Override
    public void onPayParamsFailed(String message) {
        ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.pay_params_error));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The view model's payTask is released only if one was created.
        PayTask payTask = mPurchaseCoinViewModel.payTask;
        if (payTask != null) {
            payTask.release();
        }
    }
}
