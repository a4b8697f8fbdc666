/*
 * Shows an FAQ list in a vertical RecyclerView. initViewModel gets the view model, gives it a
 * proxy of this activity as faqCallback, starts the first request and registers for event bus
 * messages. A "VIP_STATUS_CHANGE" event starts the request again. getSuccess swaps in the new list
 * and passes it to the adapter, while getFailed only logs. The event registration is removed in
 * onDestroy.
 */
package cn.mivovia.elephantclip.ui.customer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.EventBusHelper;
import app.event.EventMessage;
import app.ui.customer.list.CommonProblemAdapter;
import app.ui.customer.model.ProblemClickListener;
import app.util.CommonUtil;
import app.util.Logger;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.customer.bean.CommonProblem;
import cn.mivovia.elephantclip.ui.customer.callback.ICommonFaqCallback;
import cn.mivovia.elephantclip.ui.customer.vm.CustomerServiceViewModel;
import cn.mivovia.elephantclip.ui.setting.base.BaseSettingActivity;

import com.alipay.sdk.app.PayResultActivity;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class CustomerServiceActivity extends BaseSettingActivity implements ICommonFaqCallback {

    public static final String TAG = "CustomerServiceActivity";

    public CustomerServiceViewModel viewModel;
    /**
     * Starts empty so the adapter has a list before the first result arrives; getSuccess replaces
     * this reference instead of filling it.
     */
    public List<CommonProblem> list = new ArrayList<>();
    public CommonProblemAdapter adapter;
    public RecyclerView recyclerView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_customer_service;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void initViewModel() {
        viewModel = getViewModel(CustomerServiceViewModel.class);
        // faqCallback is set before changeUiByVip starts the first request on the next line.
        viewModel.faqCallback = viewModel.createProxy(this, this, ICommonFaqCallback.class);
        // getSuccess uses adapter, which initView creates, so a result must arrive after initView
        // has run.
        changeUiByVip();
        //注册事件监听
        EventBusHelper.registerEventBus(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        super.initView();
        initTitleBar(PayResultActivity.Utils.getString(R.string.setting_item_15), true);
        recyclerView = CommonUtil.findView(this, R.id.common_problems);
        initRecyclerView();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The listener body is empty, so tapping an item does nothing in this activity.
        adapter = new CommonProblemAdapter(this, list, new ProblemClickListener() {
            @Override
            public void onClick(CommonProblem commonProblem) {
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销事件监听
        EventBusHelper.unregisterEventBus(this);
    }

    /**
     * vip状态改变
     *
     * @param event 通知信息
     */
    @Subscribe
    public void onEvent(EventMessage event) {
        // Any other event name is ignored. With the constant first, a null event.name gives no
        // match.
        if (CommonUtil.equalsSafe("VIP_STATUS_CHANGE", event.name)) {
            Logger.info(TAG, "onEvent, changeUiByVip");
            changeUiByVip();
        }
    }

    /**
     * Only restarts the FAQ request; nothing else in the UI changes here.
     */
    private void changeUiByVip() {
        viewModel.startGetCommonProblem();
    }

    @Override
    public void getSuccess(List<CommonProblem> list) {
        Logger.info(TAG, "get common problem success!");
        // The field and the adapter end up sharing the same list object.
        this.list = list;
        adapter.setList(list);
    }

    @Override
    public void getFailed() {
        // No retry and no UI change, so the list keeps its previous contents.
        Logger.error(TAG, "get common problem failed!");
    }
}
