/*
 * Collects feedback text and submits it to the server, closing the screen once submission
 * succeeds. initView binds the input and the submit button, and a click runs submitSuggest.
 * submitSuggest trims and length-checks the text, shows a progress dialog and starts a
 * SubmitSuggestionTask. The task reports through SuggestViewModel.SuggestVmCallback, which
 * forwards to the ViewModel's stored proxy callback and from there to onSuggestSuccess or
 * onSuggestFailed here. The submitSucc flag records the latest outcome and drives needCancelToast.
 */
package cn.mivovia.elephantclip.ui.suggest;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import app.toast.ToastView;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.setting.base.BaseSettingActivity;
import cn.mivovia.elephantclip.ui.suggest.callback.ISuggestCallback;
import cn.mivovia.elephantclip.ui.suggest.task.SubmitSuggestionTask;
import cn.mivovia.elephantclip.ui.suggest.vm.SuggestViewModel;

import com.alipay.sdk.app.PayResultActivity;

import app.util.CommonUtil;
import app.util.Logger;
import net.melvovel.proxy.ProxyMarker;
import net.melvovel.proxy.BaseViewModel;

/**
 * 意见反馈
 */
public class SuggestActivity extends BaseSettingActivity implements ISuggestCallback {

    /**
     * 日志
     */
    public static final String TAG = "SuggestActivity";

    /**
     * vm
     */
    public SuggestViewModel suggestViewModel;

    /**
     * 提交
     */
    public TextView submit;

    /**
     * 输入框
     */
    public EditText editText;

    /**
     * 输入的内容
     */
    public String suggests;

    /**
     * 最小文字数
     */
    public static final int MIN_SUGGESTION_NUM = 10;

    /**
     * 最大文字数
     */
    public static final int MAX_SUGGESTION_NUM = 100;

    /**
     * 提交成功标志
     */
    public boolean submitSucc;

    @Override
    public int getLayoutId() {
        return R.layout.activity_suggest;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void initData() {
        // Each instance starts as not yet submitted, so needCancelToast returns true until a
        // success arrives.
        submitSucc = false;
    }

    @Override
    public void initView() {
        super.initView();
        initTitleBar(PayResultActivity.Utils.getString(R.string.suggest), true);
        initProgressDialog();

        submit = (TextView) CommonUtil.findView(this, R.id.submit);
        editText = (EditText) CommonUtil.findView(this, R.id.edit_text);

        // Listeners are attached before the first changeSubmitStatus call, and that call sets the
        // button state for the initial text.
        setListener();
        changeSubmitStatus();
    }

    /**
     * 初始化ViewModel
     */
    @Override
    public void initViewModel() {
        // When the ViewModel holds no callback yet, a proxy of this activity for ISuggestCallback
        // is created and stored in it. When it already holds a callback that is a ProxyProvider,
        // this activity instead observes that provider's LiveData through a ProxyObserver, so
        // results reach the current activity.
        suggestViewModel = getViewModel(SuggestViewModel.class);
        ISuggestCallback callback = suggestViewModel.suggestCallback;
        if (callback == null) {
            suggestViewModel.suggestCallback = suggestViewModel.createProxy(this, this, ISuggestCallback.class);
        } else if (callback instanceof BaseViewModel.ProxyProvider) {
            // 已有回调时，将界面重新绑定到回调的LiveData上
            LiveData liveData = ((BaseViewModel.ProxyProvider) callback).getLiveDataAvoidTheSame();
            if (liveData != null) {
                liveData.observe(this, new BaseViewModel.ProxyObserver<>(this));
                if ((Object) this instanceof ProxyMarker) {
                    ProxyMarker baseView = (ProxyMarker) (Object) this;
                }
            }
        }
    }

    @Override
    public boolean needCancelToast() {
        // Returns false only after onSuggestSuccess has run, which is the case where the success
        // toast is shown just before finish().
        return !submitSucc;
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from validation or from starting the task is caught and printed
                // here, so it does not leave the click handler.
                try {
                    submitSuggest();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the submit button state follows the current text.
                changeSubmitStatus();
            }
        });
    }

    /**
     * 提交意见
     */
    private void submitSuggest() {
        // Both null checks return silently, without a toast.
        if (editText == null) {
            return;
        }
        if (editText.getText() == null) {
            return;
        }

        // 获取编辑意见内容
        suggests = editText.getText().toString().trim();

        // 检查
        if (CommonUtil.isEmpty(suggests)) {
            // 为内容不可以为空
            ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.content_not_null));
            // The length checks count the trimmed text. For example, "  short text  " trims to 10
            // characters and passes. A 9-character text returns at the next branch and a
            // 101-character text at the one after it; 10 to 100 inclusive go on.
            return;
        } else if (suggests.length() < MIN_SUGGESTION_NUM) {
            // 提示应该输入>=10个文字
            ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.content_not_null));
            return;
        } else if (suggests.length() > MAX_SUGGESTION_NUM) {
            // 提示应该输入<=100个文字
            ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.suggest_length_not_right));
            return;
        }

        // 完成状态检查
        if (suggestViewModel == null) {
            // Without a ViewModel there is no callback path, so nothing is sent and no progress
            // dialog appears.
            return;
        }

        // 显示进度条
        showProgressDialog();

        // 提交意见
        if (suggestViewModel.suggestCallback == null) {
            Logger.error("SuggestViewModel", "mSuggestCallback is null !");
        } else {
            // The task receives a new SuggestVmCallback bound to this ViewModel, not the activity
            // itself, so its result travels through the ViewModel's stored callback.
            new SubmitSuggestionTask(suggests, suggestViewModel.new SuggestVmCallback()).startAsync();
        }
    }

    /**
     * 修改提交按钮状态
     */
    private void changeSubmitStatus() {

    }

    @Override
    public void onSuggestFailed() {
        // Clearing the flag makes needCancelToast return true again after a failure.
        submitSucc = false;

        // 取消进度条
        dismissProgressDialog();

        String msg = PayResultActivity.Utils.getString(R.string.submit_failed);
        ToastView.getInstance().showMessage(this, msg);
    }

    @Override
    public void onSuggestSuccess() {
        // The flag is set before finish(), so needCancelToast already returns false while the
        // success toast is showing.
        submitSucc = true;

        // 取消进度条
        dismissProgressDialog();

        // 提示提交成功
        String msg = PayResultActivity.Utils.getString(R.string.submit_success);
        ToastView.getInstance().showMessage(this, msg);

        // 关闭界面
        finish();
    }
}
