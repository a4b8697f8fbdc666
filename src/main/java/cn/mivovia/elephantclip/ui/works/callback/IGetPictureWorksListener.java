/*
 * Callback for loading pages of picture works. Both success and failure carry isLoadMore, which
 * tells a first load apart from an appended page, and the end signal carries no data.
 */
package cn.mivovia.elephantclip.ui.works.callback;

import cn.mivovia.elephantclip.ui.works.bean.PictureWorksContent;

import net.melvovel.proxy.BaseCallback;

import java.util.List;

public interface IGetPictureWorksListener extends BaseCallback {
    void onGetPictureWorksSuccess(boolean isLoadMore, List<PictureWorksContent> pictureWorksList);

    void onGetPictureWorksEnd();

    void onGetPictureWorksFailed(boolean isLoadMore);
}
