/*
 * Service contract exposing a single accessor for a DownLoadModel.
 */
package com.calnolor.wheat.download.api;

import app.component.BaseService;
import app.modules.common.download.api.DownLoadModel;

public interface IDownLoadService extends BaseService {

    DownLoadModel getDownLoadModel();
}
