package cn.mivovia.elephantclip.ui.pick.callback;

import app.pick.model.MediaItem;

import net.melvovel.proxy.BaseCallback;

import java.util.List;

/** 获取本地图片资源回调接口 */
public interface IPictureListContentListener extends BaseCallback {

    /** 获取本地图片集合，成功 */
    void onPictureListContentSuccess(List<MediaItem> list);

    /** 获取本地图片集合，失败 */
    void onPictureListContentFailed();
}
