package app.component;

/**
 * Marker for a service interface that a component registers in the ServiceRegistry, keyed by the
 * interface's class name.
 */
public interface BaseService {
}
