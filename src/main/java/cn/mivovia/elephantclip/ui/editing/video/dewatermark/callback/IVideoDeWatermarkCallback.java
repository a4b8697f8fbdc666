package cn.mivovia.elephantclip.ui.editing.video.dewatermark.callback;

import cn.mivovia.elephantclip.ui.editing.video.callback.IVideoEdittingCallback;

/**
 * 视频去水印，回调接口
 */
public interface IVideoDeWatermarkCallback extends IVideoEdittingCallback {

    /**
     * 视频去水印，处理中
     * @param progress
     */
    public void onVideoDeWatermarkProgress(int progress);

    /**
     * 视频去水印开始
     * @param costTime 任务id
     */
    public void onVideoDeWatermarkStart(String costTime, String state);

    /**
     * 视频去水印失败
     */
    public void onVideoDeWatermarkFailed();

    /**
     * 视频去水印成功
     *
     * * 各种链接之类的，跟第一步返回的数据，联合使用
     * @param previewUrl 修复完成之后的文件，要用这个加载播放
     * @param resourceId 上次原始使用的资源id，唯一，文件名等
     * @param projectId  项目id
     */
    public void onVideoDeWatermarkSuccess(String previewUrl, String resourceId, String projectId);

    /**
     * Raised when the outer status is "success" but the success bean's own status is not
     * "success"; ends polling like failure does.
     */
    void onVideoDeWatermarkUnidentified();
}
