/*
 * Hosts a web page whose title and URL arrive as a serialized BrowserOption under
 * "KEY_BROWSER_OPTION" in the intent extras. initView finds the WebView and progress bar, enables
 * JavaScript, exposes a JsBridge to pages as "JsCallAndroid", removes three named interfaces,
 * turns off file-URL access and password saving, and attaches the web and chrome clients. initData
 * then reads the option, replaces the default title and loads the URL. Because initData calls
 * loadUrl on webView, initView must run before it.
 */
package cn.mivovia.elephantclip.ui.browser;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.ui.browser.BrowserChromeClient;
import app.ui.browser.BrowserWebViewClient;
import app.ui.browser.js.JsBridge;
import app.util.CommonUtil;
import app.util.Logger;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.browser.bean.BrowserOption;
import cn.mivovia.elephantclip.ui.setting.base.BaseSettingActivity;

import com.alipay.sdk.app.PayResultActivity;

import java.io.Serializable;

public class BrowserActivity extends BaseSettingActivity {

    private static final String TAG = "BrowserActivity";

    /**
     * Assigned in initView, so it is null until then, and initData dereferences it.
     */
    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Set only when the option carries a non-empty title, so it stays null when the bar keeps the
     * default title from initView.
     */
    public String title;

    @Override
    public int getLayoutId() {
        return R.layout.activity_browser;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void initViewModel() {

    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        // With no extras the page stays blank under the default title, and nothing is logged.
        if (bundle == null) {
            return;
        }
        Serializable serializable = bundle.getSerializable("KEY_BROWSER_OPTION");
        if (serializable == null) {
            Logger.error(TAG, "option is null");
            return;
        }
        // A non-null extra of another type is dropped silently, unlike a missing one, which logs
        // an error.
        if (serializable instanceof BrowserOption) {
            BrowserOption option = (BrowserOption) serializable;
            String title = option.title;
            String url = option.url;
            Logger.info(TAG, "browser title = " + title + ", url = " + url);
            // The title is applied before the URL check, so an option with a title but an empty
            // url still retitles the bar before returning.
            if (!CommonUtil.isEmpty(title)) {
                this.title = title;
                initTitleBar(title, true);
            }
            if (CommonUtil.isEmpty(url)) {
                Logger.error(TAG, "url is null");
                return;
            }
            webView.loadUrl(url);
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Default title from a string resource, shown until initData replaces it with the option's
        // title.
        initTitleBar(PayResultActivity.Utils.getString(R.string.setting_item_0), true);
        webView = CommonUtil.findView(this, R.id.browser_web_view);
        progressBar = CommonUtil.findView(this, R.id.progress_bar);
        WebSettings webSettings = webView.getSettings();
        //让WebView支持JavaScript脚本
        webSettings.setJavaScriptEnabled(true);
        //将Java对象映射到JavaScript对象,参数2：JavaScript对象名
        webView.addJavascriptInterface(new JsBridge(), "JsCallAndroid");
        //webview默认会注册一些跟JavaScript交互对象，直接remove掉，避免安全漏洞问题
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Reads the same settings object again; the null check covers only the file-access and
        // password settings below.
        WebSettings webSetting = webView.getSettings();
        if (webSetting != null) {
            //禁止显示file类型的URL所指向的文件，防止部分文件泄露风险
            webSetting.setAllowFileAccess(false);
            //禁止JavaScript访问file类型URL文件，防止部分文件泄露风险
            webSetting.setAllowFileAccessFromFileURLs(false);
            //禁止JavaScript访问全部资源(包括file和http(s)),防止部分文件泄露风险
            webSetting.setAllowUniversalAccessFromFileURLs(false);
            //禁止webview存储密码
            webSetting.setSavePassword(false);
        }
        // Both clients are constructed with this activity.
        webView.setWebViewClient(new BrowserWebViewClient(this));
        webView.setWebChromeClient(new BrowserChromeClient(this));
    }
}
