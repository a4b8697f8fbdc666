package cn.mivovia.elephantclip.ui.pick.callback;

import app.pick.model.MediaItem;

import net.melvovel.proxy.BaseCallback;

import java.util.List;

/** 获取本地视频资源回调接口 */
public interface IVideoListContentListener extends BaseCallback {

    /** 获取本地视频集合，成功 */
    void onVideoListContentSuccess(List<MediaItem> list);

    /** 获取本地视频集合，失败 */
    void onVideoListContentFailed();
}
