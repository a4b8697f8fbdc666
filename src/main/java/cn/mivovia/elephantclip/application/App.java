package cn.mivovia.elephantclip.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.calnolor.thirdpart.PlatformConfig;

import app.core.AppInitializer;
import app.event.EventBusHelper;
import app.util.ContextHolder;
import app.util.Logger;

import core.app.base.context.ActivityStackManager;

import com.danikula.videocache.HttpProxyCacheServer;

/**
 * @ClassName App
 * @Description 应用入口 (the manifest's application class)
 *
 * Sets the application context everything else reads (ContextHolder must be set before
 * http.request.HttpClient is first loaded), runs the global initialisation, keeps the activity
 * stack and registers the third-party platforms.
 */
public class App extends Application {

    public static final String TAG = "App";

    /**
     * WeChat open-platform app id (placeholder, like the other platform keys).
     */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    @SuppressLint("StaticFieldLeak")
    public static Context context;

    /**
     * Server VIP switch (set by the splash screen). VIP entries are shown only when on.
     */
    public static boolean vipEnabled;

    /**
     * Shared video proxy, built on first use.
     */
    public static HttpProxyCacheServer proxyServer;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so every step below and anything it loads finds the context.
        context = getApplicationContext();
        ContextHolder.appContext = context;
        // Registered before init, so activities opened from here on are on the stack that exitApp
        // closes.
        registerActivityLifecycleCallbacks(ActivityStackManager.getInstance());
        AppInitializer.init(context);
        PlatformConfig.useWechat(WECHAT_APP_ID);
        PlatformConfig.useAlipay();
        Logger.info(TAG, "onCreate");
    }

    /**
     * Screens already showing VIP entries hear of a change through "VIP_STATUS_CHANGE".
     */
    public static void setVipEnable(boolean enable) {
        // Only a real change posts "VIP_STATUS_CHANGE"; setting the same value twice is silent.
        boolean changed = vipEnabled != enable;
        vipEnabled = enable;
        if (changed) {
            EventBusHelper.postVipStatusChange();
        }
    }

    /**
     * The video proxy whose getProxyUrl(url) gives the address the player opens.
     */
    public static synchronized HttpProxyCacheServer getProxy(Context ctx) {
        if (proxyServer == null) {
            // The application context keeps the proxy from holding an activity. With a null ctx
            // the stored context is used, and the raw ctx only when both are missing.
            Context appContext = ctx != null ? ctx.getApplicationContext() : context;
            proxyServer = new HttpProxyCacheServer(appContext != null ? appContext : ctx);
        }
        return proxyServer;
    }
}
