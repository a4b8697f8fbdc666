/*
 * Exposes helloWorld to page JavaScript; calling it only writes a log line.
 */
package app.ui.browser.js;

import android.webkit.JavascriptInterface;

import app.util.Logger;

public class JsBridge {
    @JavascriptInterface
    public void helloWorld() {
        Logger.info("JsCallAndroid", "Hello World!");
    }
}
