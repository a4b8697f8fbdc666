/*
 * Callback for paging video works, with the same shape as the picture callback. It adds a success
 * and failure pair that reports on refreshing one work, keyed by project id, and success also
 * passes back the new content.
 */
package cn.mivovia.elephantclip.ui.works.callback;

import cn.mivovia.elephantclip.ui.works.bean.VideoWorksContent;

import net.melvovel.proxy.BaseCallback;

import java.util.List;

public interface IGetVideoWorksListener extends BaseCallback {
    void onGetVideoWorksSuccess(boolean isLoadMore, List<VideoWorksContent> videoWorksList);

    void onGetVideoWorksEnd();

    void onGetVideoWorksFailed(boolean isLoadMore);

    void onUpdateVideoWorkContentSuccess(String projectId, VideoWorksContent worksBean);

    void onUpdateVideoWorkContentFailed(String projectId);
}
