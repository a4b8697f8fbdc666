package wheat.listener;

/**
 * 标记接口
 */
public interface ServiceMarker {
}
