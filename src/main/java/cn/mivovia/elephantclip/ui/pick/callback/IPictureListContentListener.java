package cn.mivovia.elephantclip.ui.pick.callback;

import app.video.clip.ui.pick.bean.MediaBean;

import lib.framework.core.component.mvvm.base.vm.BaseCallback;

import java.util.List;

/** 获取本地图片资源回调接口 */
public interface IPictureListContentListener extends BaseCallback {

    /** 获取本地图片集合，成功 */
    void onPictureListContentSuccess(List<MediaBean> list);

    /** 获取本地图片集合，失败 */
    void onPictureListContentFailed();
}
