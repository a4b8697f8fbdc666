/*
 * Forwards scroll changes to the operation listener of a VideoEditOperationView, passing the new
 * and old X offsets.
 */
package app.player.listener;

import android.view.View;

import cn.mivovia.elephantclip.ui.view.VideoEditOperationView;

/** 编辑滚动监听 */
public class EditScrollListener implements View.OnScrollChangeListener {

    public final VideoEditOperationView view;

    public EditScrollListener(VideoEditOperationView videoEditOperationView) {
        view = videoEditOperationView;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The listener is read on each event, so one set later is used; without one the change is
        // dropped.
        VideoEditOperationView.VideoEditOperationListener lis = view.videoEditOperationListener;
        if(lis != null) lis.onScrollViewScrolled(scrollX, oldScrollX);
    }
}
