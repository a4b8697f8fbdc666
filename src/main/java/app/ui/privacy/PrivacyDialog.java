package app.ui.privacy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alipay.sdk.app.PayResultActivity;

import app.base.BaseDialog;
import app.util.Logger;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.http.APIStore;
import cn.mivovia.elephantclip.ui.browser.BrowserActivity;
import cn.mivovia.elephantclip.ui.browser.bean.BrowserOption;

/**
 * @ClassName PrivacyDialog
 * @Description 隐私政策弹框, shown at start until the user agrees
 *
 * Not cancelable (BaseDialog): the user must pick agree or disagree. The two links open the
 * service agreement and the privacy policy in the in-app browser.
 */
public class PrivacyDialog extends BaseDialog {

    public static final String TAG = "PrivacyDialog";

    /**
     * One shared instance, so repeated starts do not stack dialogs.
     */
    public static PrivacyDialog instance;

    /**
     * Starts the browser screens; the links open over it while the dialog stays shown.
     */
    public final Activity activity;
    public final PrivacyCallback callback;

    public PrivacyDialog(Activity activity, PrivacyCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_privacy;
    }

    @Override
    public void initViews() {
        // setClick skips ids missing from the layout, so a layout lacking one of these views still
        // opens without error.
        setClick(R.id.privacy_service_agreement, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBrowser(PayResultActivity.Utils.getString(R.string.service_agreement_string), APIStore.SERVICE_PROTOCOL_URL);
            }
        });
        setClick(R.id.privacy_policy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBrowser(PayResultActivity.Utils.getString(R.string.privacy_policy_string), APIStore.PRIVACY_URL);
            }
        });
        setClick(R.id.privacy_agree, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info(TAG, "agree");
                // Closed before the callback, so instance is already null if the callback shows
                // the dialog again.
                close();
                if (callback != null) {
                    callback.agree();
                }
            }
        });
        setClick(R.id.privacy_disagree, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info(TAG, "disAgree");
                close();
                if (callback != null) {
                    callback.disAgree();
                }
            }
        });
    }

    private void setClick(int id, View.OnClickListener listener) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    private void close() {
        dismiss();
        // The activity that created it may be gone the next time; a new one is built then.
        instance = null;
    }

    private void startBrowser(String title, String url) {
        BrowserOption option = new BrowserOption();
        option.title = title;
        option.url = url;
        Intent intent = new Intent(activity, BrowserActivity.class);
        // BrowserActivity reads the option back under "KEY_BROWSER_OPTION". BrowserOption has to
        // be Serializable or Parcelable for this putExtra to compile.
        intent.putExtra("KEY_BROWSER_OPTION", option);
        activity.startActivity(intent);
    }

    public interface PrivacyCallback {
        void agree();

        void disAgree();
    }
}
