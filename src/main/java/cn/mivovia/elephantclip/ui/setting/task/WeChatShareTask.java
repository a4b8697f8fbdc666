/*
 * Shares an app link card to WeChat when the task starts: onStart builds a ShareSDK request with
 * the app name as title, a logo thumbnail, a description string and the fixed share URL, and sends
 * it to the chat or timeline target chosen by the ShareType. Results come back through ShareSDK's
 * callback and are turned into shareSucceed or shareFailed calls on the ShareListener. cancel
 * drops the listener and the activity, after which results are no longer delivered.
 */
package cn.mivovia.elephantclip.ui.setting.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.setting.share.ShareListener;

import cn.mivovia.elephantclip.http.APIStore;
import cn.mivovia.elephantclip.ui.setting.bean.ShareType;

import com.alipay.sdk.app.PayResultActivity;
import com.umeng.umzid.R;
import com.calnolor.thirdpart.ShareSDK;
import com.calnolor.thirdpart.common.OnCallback;
import com.calnolor.thirdpart.share.image.ImageResource;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import app.util.CommonUtil;
import app.util.Logger;

public class WeChatShareTask extends BaseTask {

    public static final String TAG = "WeChatShareTask";

    /**
     * Supplies the resources for the thumbnail; cleared by cancel.
     */
    public Activity mActivity;
    public ShareListener mShareCallback;
    /**
     * Default target, replaced by whatever the constructor receives; a null type still shares to
     * the session key.
     */
    public ShareType mShareType = ShareType.WEChAT;

    public WeChatShareTask(Activity activity, ShareType shareType, ShareListener callback) {
        mActivity = activity;
        mShareType = shareType;
        mShareCallback = callback;
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }

    @Override
    public void onStart() {
        shareMessage();
    }

    @Override
    public void cancel() {
        super.cancel();
        // Clearing these makes the null checks in the share callbacks drop any result that arrives
        // after cancellation.
        mShareCallback = null;
        mActivity = null;
    }

    private void shareMessage() {
        // Session is the default key; a null or WEChAT type keeps it.
        String shareWechat = "wxsession";
        if (mShareType == ShareType.WEChAT_MOMENTS) {
            shareWechat = "wxtimeline";
        }
        Logger.info(TAG, "shareMessage mShareType = " + mShareType);
        ShareSDK.make(mActivity, "")
                .withTitle(PayResultActivity.Utils.getString(R.string.app_name))
                .withThumb(new ImageResource() {
                    @Override
                    public String toUri() {
                        return null;
                    }

                    @Override
                    public byte[] toBytes() {
                        return new byte[0];
                    }

                    @Override
                    public Bitmap toBitmap() {
                        return BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.share_logo);
                    }
                })
                .withDescription(PayResultActivity.Utils.getString(R.string.app_share_description))
                .withUrl(APIStore.SHARE_URL)
                .share(shareWechat, new OnCallback() {
                    @Override
                    public void onStarted(Activity activity) {
                        Logger.debug(TAG, "onStarted");
                    }

                    @Override
                    public void onCompleted(Activity activity) {
                        Logger.debug(TAG, "onCompleted");
                    }

                    @Override
                    public void onSucceed(Activity activity, Object data) {
                        String result = (String) data;
                        // A success with an empty result string is reported as a failure with code
                        // 0 and the generic failure tip, so listeners only see non-empty success
                        // results.
                        if (CommonUtil.isEmpty(result)) {
                            String resultFailure = PayResultActivity.Utils.getString(R.string.share_fail_tip);
                            if (mShareCallback != null) {
                                mShareCallback.shareFailed(activity, 0, resultFailure);
                            }
                        } else {
                            if (mShareCallback != null) {
                                mShareCallback.shareSucceed(activity, result);
                            }
                        }
                    }

                    @Override
                    public void onFailed(Activity activity, int code, String msg) {
                        // Code 2: WeChat is not installed
                        String resultFailure = code == 2
                                ? PayResultActivity.Utils.getString(R.string.wechat_not_install_warn)
                                : PayResultActivity.Utils.getString(R.string.share_fail_tip);
                        if (mShareCallback != null) {
                            mShareCallback.shareFailed(activity, code, resultFailure);
                        }
                    }
                });
    }
}
