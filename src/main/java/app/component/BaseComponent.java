/*
 * Base for components that put service implementations into the shared ServiceRegistry; each
 * subclass lists its own registrations in registerServices, which ComponentInitTask calls.
 */
package app.component;

import com.alipay.sdk.app.PayResultActivity;

import app.util.Logger;

/**
 * 组件的父类, 通过注册接口连接实现类
 */
public abstract class BaseComponent {

    public void registerService(Class<? extends BaseService> api, Class<? extends BaseService> impl) {
        if (impl == null || api == null) {
            Logger.warn("XC:BaseComponent", "register service failed, api or impl class is null");
            return;
        }

        ServiceRegistry serviceRegistry = ComponentManagerHolder.manager.serviceRegistry;
        BaseService service = PayResultActivity.Utils.castOrNull(PayResultActivity.Utils.newInstance(impl), BaseService.class);
        if (service == null) {
            Logger.info("ServiceHolder", "createServiceInstance failed, please check serviceImpl");
        } else {
            // Keyed by the interface's class name, so registering the same api again replaces the
            // earlier instance.
            serviceRegistry.services.put(api.getName(), service);
        }
    }

    /**
     * 注册服务, 放到ServiceRegistry里
     */
    public abstract void registerServices();
}
