package cn.mivovia.elephantclip.ui.pick.callback;

import app.video.clip.ui.pick.bean.MediaBean;

import lib.framework.core.component.mvvm.base.vm.BaseCallback;

import java.util.List;

/** 获取本地视频资源回调接口 */
public interface IVideoListContentListener extends BaseCallback {

    /** 获取本地视频集合，成功 */
    void onVideoListContentSuccess(List<MediaBean> list);

    /** 获取本地视频集合，失败 */
    void onVideoListContentFailed();
}
