/*
 * Base fragment that inflates a subclass layout and then runs a fixed sequence of hooks: initView
 * in onCreateView, then initViewModel and loadData in onViewCreated. While the fragment is resumed
 * it also registers a connectivity broadcast receiver that reports to the NetworkListener
 * callbacks. It unregisters that receiver on pause. Clicks routed through onClick are throttled by
 * a timestamp shared by every instance before reaching onViewClick, and a lazily built,
 * non-cancelable progress dialog can be shown and hidden around work.
 */
package app.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.core.network.NetworkListener;
import app.login.LoginManager;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.broadcast.network.NetworkBroadcastReceiver;

import app.util.CommonUtil;

/**
 * @ClassName BaseFragment
 * @Description Fragment基类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, NetworkListener {

    public static final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Static, so one fast click in any fragment also blocks clicks in every other BaseFragment for
     * the next MIN_CLICK_DELAY_TIME milliseconds.
     */
    public static long lastClickTime;

    /**
     * Stays null until one of the initProgressDialog overloads runs; show and dismiss quietly do
     * nothing before that.
     */
    public Dialog progressDialog = null;

    /**
     * Created once and reused across resume/pause cycles; it is registered in onResume and
     * unregistered in onPause.
     */
    public NetworkBroadcastReceiver mNetworkBroadcastReceiver;


    /**
     * 从Activity中获取class对应的ViewModel，Activity为空时从Fragment中获取
     *
     * @param cls viewModel的class
     * @param <T> 继承于ViewModel类
     * @return ViewModel
     */
    public <T extends ViewModel> T getActivityScopeViewModel(Class<T> cls) {
        if (getActivity() != null) {
            // The provider stores the model under "androidx.lifecycle.ViewModelProvider.DefaultKey:" +
            // canonical name, so other lookups by class find the same instance.
            return new ViewModelProvider(getActivity(),
                    ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())).get(cls);
        }
        // Without an activity, the model is scoped to this fragment instead, so it is not shared
        // with sibling fragments.
        return new ViewModelProvider(this).get(cls);
    }

    /**
     * 从class中抽取出获取class对应的Viewmodel的方法
     *
     * @param cls viewModel的class
     * @param <T> 继承于ViewModel类
     * @return ViewModel
     */
    public <T extends ViewModel> T getFragmentScopeViewModel(Class<T> cls) {
        return new ViewModelProvider(this).get(cls);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayout(), container, false);
        // Runs before onViewCreated, so views are bound before initViewModel and loadData use
        // them.
        initView(view);
        return view;
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View models are set up before loadData so the data loading can post into them.
        initViewModel();
        loadData();

    }

    public abstract void initView(View view);

    public abstract int getLayout();

    public abstract void loadData();

    public abstract void initViewModel();

    /**
     * 初始化网络状态广播
     */
    public void initNetwork() {
        if (mNetworkBroadcastReceiver == null) {
            // The fragment itself is passed as the NetworkListener that receives connect and
            // disconnect callbacks.
            mNetworkBroadcastReceiver = new NetworkBroadcastReceiver(this);
        }
        //设置接收广播的类型
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // When the fragment is not attached there is no context, and registration is skipped.
        if (getContext() != null) {
            getContext().registerReceiver(mNetworkBroadcastReceiver, intentFilter);
        }
    }

    public void initProgressDialog() {
        // Only the first call builds the dialog; later calls, including the overload taking a
        // layout, keep the existing one.
        if (progressDialog == null) {
            progressDialog = progressDialogLoading(getContext(), R.layout.progress_dialog_view);
        }
    }

    public void initProgressDialog(int layout) {
        if (progressDialog == null) {
            progressDialog = progressDialogLoading(getContext(), layout);
        }
    }

    public void showProgressDialog() {
        // Calling show before an initProgressDialog overload has run does nothing.
        if (progressDialog == null) {
            return;
        }
        // The isShowing check makes repeated show calls harmless.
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


    public Dialog progressDialogLoading(Context context, int layoutId) {
        // Builds a dialog with a transparent window background that neither a back press nor a
        // touch outside can close. Only dismissProgressDialog closes it.
        Dialog dialog = new Dialog(context, R.style.mtDialog);
        dialog.getWindow().setContentView(layoutId);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        return dialog;
    }

    @Override
    public void onNetworkConnected() {

    }

    @Override
    public void onNetworkDisconnected() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens on every resume and is undone in onPause, so the receiver is active
        // only while the fragment is in the foreground.
        initNetwork();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mNetworkBroadcastReceiver != null && getContext() != null) {
            getContext().unregisterReceiver(mNetworkBroadcastReceiver);
        }
    }

    /**
     * 抽取出的点击事件，防止多次连续点击
     *
     * @param v 点击的v
     */
    @Override
    public void onClick(View v) {
        // Example with the 500 ms limit: a click at 1000 runs and stores 1000. A click at 1300 is
        // dropped because the gap is 300. A click at 1500 runs, because the gap of 500 meets the
        // limit.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onViewClick(v);
        }
    }

    /**
     * 需要处理的点击事件
     */
    public abstract void onViewClick(View v);

    /**
     * 登录校验
     *
     * @return 校验结果
     */
    public boolean checkLogin() {
        // The result comes from LoginManager, evaluated against the hosting activity, which may be
        // null when the fragment is detached.
        return LoginManager.LoginState.checkLogin(getActivity());
    }

    /**
     * 获取当前的tag
     *
     * @return 当前的tag
     */
    public abstract String getLogTag();


    /**
     * Each id is looked up under parent, and ids that match no view are skipped rather than
     * failing.
     */
    public void initViewsWithClick(View parent, int... viewIds) {
        for (int viewId : viewIds) {
            View view = CommonUtil.findViewSafe(parent, viewId);
            if (view != null) {
                view.setOnClickListener(this);
            }

        }

    }

}
