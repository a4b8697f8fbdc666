package app.cache.disk.base;

 /**
 * 缓存的Key规则
 */
public class CacheKeyPolicy {
}
