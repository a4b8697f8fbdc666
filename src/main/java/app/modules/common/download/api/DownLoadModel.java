package app.modules.common.download.api;

/**
 * The shared download model handed out by the download service.
 */
public interface DownLoadModel {
}
