package app.component;

/**
 * 持有ComponentManager单例
 */
public class ComponentManagerHolder {
    // 所有的组件持有类, 只有一个实例
    public static ComponentManager manager = new ComponentManager();
}
