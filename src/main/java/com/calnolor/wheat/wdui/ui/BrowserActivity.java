/*
 * Shows one web page in a WebView under a bar with back, close and reload buttons, configured by a
 * BrowserOption passed as an Intent extra through start. onCreate reads that option first, because
 * the title, button label and URL all come from it. It then wires the buttons, turns off file
 * access, removes three named JavaScript bridges, switches the shared layout over to this screen's
 * views and loads the URL.
 */
package com.calnolor.wheat.wdui.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.calnolor.wheat.wdui.model.BrowserOption;

import app.modules.common.ui.R;
import net.melvovel.ui.listener.BackClickListener;
import net.melvovel.ui.listener.CloseClickListener;
import net.melvovel.ui.listener.ReloadClickListener;

public class BrowserActivity extends Activity {

    public static final String KEY_BROWSER_OPTION = "KEY_BROWSER_OPTION";

    public BrowserOption browserOption;

    public Button btnBack;
    public TextView txtTitle;
    public Button btnClose;
    public Button btnMore;
    public WebView webView;

    /**
     * The Intent is built before the null check, so a null context simply returns; a context that
     * is not an Activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK is added.
     */
    public static void start(Context context, BrowserOption option) {
        Intent starter = new Intent(context, BrowserActivity.class);
        starter.putExtra(KEY_BROWSER_OPTION, option);
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browser);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey(KEY_BROWSER_OPTION)) {
                browserOption = bundle.getParcelable(KEY_BROWSER_OPTION);
            }
        }

        btnBack = (Button) findViewById(R.id.btnBrowserBack);
        btnBack.setOnClickListener(new BackClickListener(this));

        txtTitle = (TextView) findViewById(R.id.txtBrowserTitle);
        txtTitle.setText(browserOption.title);
        txtTitle.setSelected(true);

        btnClose = (Button) findViewById(R.id.btnBrowserClose);
        btnClose.setOnClickListener(new CloseClickListener(this));

        webView = (WebView) findViewById(R.id.webBrowser);
        // Removes any objects registered under these names, so page scripts cannot call them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        WebSettings settings = webView.getSettings();
        if (settings != null) {
            // Pages may not open local files, file URLs may not read other files or other origins,
            // and the WebView does not offer to save passwords.
            settings.setAllowFileAccess(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setSavePassword(false);
        }

        btnMore = (Button) findViewById(R.id.btnBrowserMore);
        // The label follows the refresh flag, but the click always goes to ReloadClickListener.
        btnMore.setText(browserOption.refresh ? "刷新" : "更多");
        btnMore.setOnClickListener(new ReloadClickListener(this));

        // activity_browser is shared with the app's own browser screen: show this screen's bar
        // and page in place of that one's, then load the page.
        findViewById(R.id.actionbar_layout).setVisibility(View.GONE);
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        findViewById(R.id.browser_web_view).setVisibility(View.GONE);
        ((View) btnBack.getParent()).setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(browserOption.url);
    }

}
