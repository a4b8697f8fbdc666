package app.component;

import java.util.HashMap;
import java.util.Map;

/**
 * Keyed by component name. A value may be null, because ComponentInitTask stores the result even
 * when creation failed.
 */
public class ComponentRegistry {

    /**
     * 保存所有的组件
     * key 组件名 componentName
     * value 组件BaseComponent
     */
    public Map<String, BaseComponent> components = new HashMap<>();
}
