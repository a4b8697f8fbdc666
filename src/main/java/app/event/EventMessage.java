package app.event;

/**
 * @ClassName EventMessage
 * @Description 事件类
 */
public class EventMessage {

    /**
     * Event key that subscribers compare against, for example "VIP_STATUS_CHANGE".
     */
    public final String name;

    public EventMessage(String name) {
        this.name = name;
    }
}
