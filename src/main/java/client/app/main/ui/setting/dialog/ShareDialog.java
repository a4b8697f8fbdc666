package client.app.main.ui.setting.dialog;

import android.app.Activity;

import app.base.ConfirmDialog;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.setting.bean.ShareType;

import com.alipay.sdk.app.PayResultActivity;

/**
 * Share sheet with two targets: the right button shares to a WeChat chat, the left one to
 * WeChat moments. Touching outside closes it; the callback dismisses it on a choice.
 */
public class ShareDialog extends ConfirmDialog {

    public final Callback callback;

    public ShareDialog(Activity activity, Callback callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    public String getTitle() {
        return PayResultActivity.Utils.getString(R.string.setting_share);
    }

    @Override
    public String getConfirmText() {
        return PayResultActivity.Utils.getString(R.string.share_wechat_session);
    }

    @Override
    public String getCancelText() {
        return PayResultActivity.Utils.getString(R.string.share_wechat_moments);
    }

    @Override
    public void onConfirm() {
        // Neither handler dismisses; the callback has to. callback is called unchecked, so it must
        // not be null.
        callback.onClickCallback(ShareType.WEChAT);
    }

    @Override
    public void onCancel() {
        // The cancel button carries the moments label, so onCancel means sharing to moments, not
        // cancelling.
        callback.onClickCallback(ShareType.WEChAT_MOMENTS);
    }

    public interface Callback {
        void onClickCallback(ShareType shareType);
    }
}
