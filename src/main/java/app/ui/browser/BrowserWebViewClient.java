/*
 * Logs page start and finish and keeps navigation inside the same WebView by loading each
 * overridden URL itself.
 */
package app.ui.browser;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.mivovia.elephantclip.ui.browser.BrowserActivity;

import app.util.Logger;

public class BrowserWebViewClient extends WebViewClient {
    /**
     * The activity argument is accepted but neither stored nor used.
     */
    public BrowserWebViewClient(BrowserActivity activity) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.info("BrowserActivity", "onPageFinished, url = " + url);

        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.info("BrowserActivity", "onPageStarted, url = " + url);
        super.onPageStarted(view, url, favicon);
    }

    /**
     * Overrides the String overload; the WebResourceRequest overload's default implementation
     * forwards to this one with the request URL.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.info("BrowserActivity", "shouldOverrideUrlLoading, url = " + url);
        // 使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面
        view.loadUrl(url);
        // 相应完成返回true
        return true;
    }
}
