package app.component;

import java.util.HashMap;
import java.util.Map;

/**
 * Keyed by API class name, as registerService sets it. There is one instance per key.
 */
public class ServiceRegistry {

    /**
     * 保存所有的服务
     * key 服务名 serviceName
     * value 服务BaseService
     */
    public Map<String, BaseService> services = new HashMap<>();
}
