/*
 * Loads the app's component class by reflection, stores it in the ComponentRegistry, then asks
 * every registered component to register its services. The class name is the app package plus
 * ".AppComponent"; a missing class, a class that does not extend BaseComponent or a failed
 * instantiation is only logged. Services registered this way land in the ServiceRegistry held by
 * ComponentManagerHolder.
 */
package app.component;

import android.text.TextUtils;

import com.alipay.sdk.app.PayResultActivity;

import wheat.listener.ServiceMarker;
import app.core.AppInitializer;
import app.util.Logger;
import wheat.lang.text.util.FormatLog;

import java.util.Collection;

/**
 * 组件初始化任务
 * 注册AppComponent, 再按组件循环注册服务
 */
public class ComponentInitTask implements Runnable {
    public final ComponentManager manager;
    public final ServiceMarker component;

    public ComponentInitTask(ComponentManager manager, ServiceMarker component) {
        this.manager = manager;
        this.component = component;
    }

    @Override
    public void run() {
        BaseComponent appComponent = null;
        // For a package "com.example.app" this gives "com.example.app.AppComponent".
        String componentClassName = FormatLog.concat(AppInitializer.appContext.getPackageName(), ".AppComponent");
        ComponentRegistry registry = manager.componentRegistry;
        if (TextUtils.isEmpty("APPComponent")) {
            Logger.warn("ComponentHolder", "registerComponent failed, componentName is empty");
        } else {
            if (TextUtils.isEmpty(componentClassName)) {
                Logger.warn("ComponentHolder", "registerComponent failed, componentClazzFull is empty");
            }
            Class componentClass;
            if (componentClassName != null) {
                try {
                    componentClass = Class.forName(componentClassName);
                } catch (ClassNotFoundException e) {
                    Logger.errorWithCause("ReflectionUtils", "ClassNotFoundException\uff1a", e);
                    componentClass = null;
                } catch (LinkageError e) {
                    Logger.error("ReflectionUtils", "an error occurs during linkage");
                    componentClass = null;
                }
            } else {
                componentClass = null;
            }
            if (componentClass == null) {
                Logger.warn("ComponentHolder", "createInstance failed, clazz is not exist");
            } else if (!BaseComponent.class.isAssignableFrom(componentClass)) {
                Logger.warn("ComponentHolder", "createInstance failed, clazz is not sub of BaseComponent");
            } else {
                appComponent = PayResultActivity.Utils.castOrNull(PayResultActivity.Utils.newInstance(componentClass), BaseComponent.class);
                if (appComponent == null) {
                    Logger.warn("ComponentHolder", "createInstance failed, get instance is null");
                }
            }
            if (appComponent == null) {
                Logger.warn("ComponentHolder",
                        "registerComponent failed, component is null, please check the componentClazzFull");
            }
            // The entry is written even when appComponent is null, so the key is present after the
            // run and a later run replaces the earlier component.
            registry.components.put("APPComponent", appComponent);
        }
        // Covers every registered component, not only AppComponent; HashMap iteration has no fixed
        // order, so registerServices calls must not depend on each other's order.
        Collection<BaseComponent> collection = manager.componentRegistry.components.values();
        if (collection != null && collection.size() != 0) {
            for (Object item : collection) {
                BaseComponent baseComponent = PayResultActivity.Utils.castOrNull(item, BaseComponent.class);
                // Entries that castOrNull turns into null are skipped rather than stopping the
                // loop.
                if (baseComponent == null) {
                    continue;
                }
                baseComponent.registerServices();
            }
        } else {
            Logger.warn("ComponentManager", "component collection is empty");
        }
    }
}
