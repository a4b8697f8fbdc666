package com.calnolor.wheat.download.api;

import app.modules.common.framework.component.IComponent;
import app.modules.common.download.api.DownLoadModel;

/**
 * Component that hands out the shared download model.
 */
public interface IDownLoadService extends IComponent {

    DownLoadModel getDownLoadModel();
}
