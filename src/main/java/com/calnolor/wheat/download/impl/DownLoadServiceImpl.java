/*
 * Implements IDownLoadService by building a new DownLoadModelImpl on every call and returning it
 * through castOrNull with DownLoadModel.class.
 */
package com.calnolor.wheat.download.impl;

import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.download.api.IDownLoadService;

import app.modules.common.download.api.DownLoadModel;
import app.modules.common.download.impl.DownLoadModelImpl;

public class DownLoadServiceImpl implements IDownLoadService {

    @Override
    public DownLoadModel getDownLoadModel() {
        return PayResultActivity.Utils.castOrNull(new DownLoadModelImpl(), DownLoadModel.class);
    }
}
