package app.event;

import android.content.Context;

import h.a.a.c_2;

/**
 * @ClassName EventBusHelper
 * @Description 事件帮助类
 */
public class EventBusHelper extends c_2 {

    /**
     * 注册eventBus
     *
     * @param subscriber 订阅事件
     */
    public static void registerEventBus(Context subscriber) {
        // Subscribers registered here must be unregistered through unregisterEventBus, or they
        // stay referenced.
        c_2.b().j(subscriber);
    }

    /**
     * vip变更事件通知
     */
    public static void postVipStatusChange() {
        // Subscribers tell this event apart only by its name string.
        c_2.b().f(new EventMessage("VIP_STATUS_CHANGE"));
    }

    /**
     * Counterpart of registerEventBus; pass the same subscriber instance.
     */
    public static void unregisterEventBus(Context subscriber) {
        c_2.b().l(subscriber);
    }
}
