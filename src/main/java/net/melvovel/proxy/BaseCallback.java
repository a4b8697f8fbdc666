package net.melvovel.proxy;

/**
 * 可由BaseViewModel创建代理的回调接口
 */
public interface BaseCallback {
}
