package cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.callback;

import cn.mivovia.elephantclip.ui.editing.video.callback.IVideoEdittingCallback;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.ExactSubtitleContentBean;

import java.util.List;

/**
 * 提取字幕回调
 */
public interface IVideoExactSubtitleCallback extends IVideoEdittingCallback {

    /**
     * 提取字幕操作失败回调
     */
    public void onVideoExactSubtitleFailed();

    /**
     * 提取字幕开始回调
     *
     * @param timeMillis        耗时时间
     * @param id         任务id
     */
    public void onVideoExactSubtitleStart(int timeMillis, String id);

    /**
     * 提取字幕轮询成功回调
     *
     * @param exactSubtitleContentBeans   结果
     * @param projectId       工程文件id
     */
    public void onVideoExactSubtitleSuccess(List<ExactSubtitleContentBean> exactSubtitleContentBeans, String projectId);

    /**
     * 提取字幕进度回调
     *
     * @param percent  百分比
     */
    public void onVideoExactSubtitleProgress(int percent);

    /**
     * 未提取到字幕
     */
    public void onVideoExactSubtitleUnidentified();
}
