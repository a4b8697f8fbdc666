package app.component;

/**
 * 管理所有的组件和服务
 */
public class ComponentManager {
    // 注册的所有组件
    public ComponentRegistry componentRegistry = new ComponentRegistry();
    // 注册的所有服务
    public ServiceRegistry serviceRegistry = new ServiceRegistry();
}
