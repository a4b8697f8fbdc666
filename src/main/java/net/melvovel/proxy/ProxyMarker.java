package net.melvovel.proxy;

/**
 * 创建代理时会检查回调对象是否为此类型
 */
public class ProxyMarker {
}
