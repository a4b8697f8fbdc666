/*
 * Startup setup run with the application context. It stores the context in two static holders,
 * sets the logging level, and queues component initialization on a thread pool. It then uses
 * reflection to put the default HTTP client into HttpClient's singleton and to set fields on
 * platform classes. Each reflective step catches its own exceptions and only prints them, so one
 * failure does not stop the steps after it.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.mivovia.elephantclip.http.HttpFactory;

import app.component.ComponentInitTask;
import app.component.ComponentManagerHolder;
import http.request.HttpClient;
import app.task.ThreadPoolUtil;
import app.util.ContextHolder;
import app.util.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @ClassName AppInitializer
 * @Description app全局信息初始化类
 */
public class AppInitializer {

    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    public static void init(Context context) {
        // application context
        appContext = ContextHolder.appContext = context;
        
        //日志等级
        Logger.logLevel = 4;

        DefaultAppListener appListener = new DefaultAppListener();

        //初始化全局信息
        ThreadPoolUtil.submitWithPriority(new ComponentInitTask(ComponentManagerHolder.manager, appListener), 10, null);

        // 通过反射替换网络请求使用的client
        try {
            HttpClient instance = HttpClient.getInstance();
            // The private mClient field of the HttpClient singleton is looked up by name, so
            // renaming it throws NoSuchFieldException. That exception is only printed, and the
            // singleton then keeps its own client.
            Field field = instance.getClass().getDeclaredField("mClient");
            field.setAccessible(true);
            field.set(instance, HttpFactory.DEFAULT_HTTP_CLIENT);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }


        // 重写清除释放内部Hidden API之间的限制
        try {
            Class<?> clazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> constructor = clazz.getDeclaredConstructor(String.class);
            // The constructor is only made accessible and is not called here.
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class<?> vmRuntimeClass = Class.forName("android.app.ActivityThread");
            Method getRuntime = vmRuntimeClass.getDeclaredMethod("currentActivityThread");
            getRuntime.setAccessible(true);
            // currentActivityThread is static, so invoke takes null as the target.
            Object vmRuntime = getRuntime.invoke(null);
            Field hiddenApiWarningShown = vmRuntimeClass.getDeclaredField("mHiddenApiWarningShown");
            hiddenApiWarningShown.setAccessible(true);
            // Sets mHiddenApiWarningShown to true on the current ActivityThread instance.
            hiddenApiWarningShown.setBoolean(vmRuntime, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
}
