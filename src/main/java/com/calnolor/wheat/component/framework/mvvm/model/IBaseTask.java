package com.calnolor.wheat.component.framework.mvvm.model;

import net.melvovel.proxy.BaseCallback;

/**
 * 任务基类
 */

public interface IBaseTask extends BaseCallback {
    // 取消任务
    void cancel();

    // 启动任务
    void start();

}
