package app.modules.common.download.impl;

import app.modules.common.download.api.DownLoadModel;

/**
 * Default download model, created by the download service.
 */
public class DownLoadModelImpl implements DownLoadModel {
}
