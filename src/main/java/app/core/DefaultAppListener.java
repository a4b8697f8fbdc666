package app.core;

import wheat.listener.ServiceMarker;

/**
 * @ClassName DefaultAppListener
 * @Description 默认的app应用注册监听类
 * 实现ServiceMarker接口
 */
public class DefaultAppListener implements ServiceMarker {

}
