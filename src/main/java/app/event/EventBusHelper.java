/*
 * Static helpers around the default EventBus: subscribers register and unregister themselves, and
 * a VIP status change is broadcast as an EventMessage with a fixed name.
 */
package app.event;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

/**
 * @ClassName EventBusHelper
 * @Description 事件帮助类
 */
public class EventBusHelper extends EventBus {

    /**
     * 注册eventBus
     *
     * @param subscriber 订阅事件
     */
    public static void registerEventBus(Context subscriber) {
        // EventBus throws if the subscriber has no @Subscribe methods or is already registered; it
        // must be unregistered later to avoid keeping the context alive.
        EventBus.getDefault().register(subscriber);
    }

    /**
     * vip变更事件通知
     */
    public static void postVipStatusChange() {
        // Subscribers tell this event apart by comparing the message's name string.
        EventBus.getDefault().post(new EventMessage("VIP_STATUS_CHANGE"));
    }

    public static void unregisterEventBus(Context subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
