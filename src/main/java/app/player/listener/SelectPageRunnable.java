package app.player.listener;

import cn.mivovia.elephantclip.ui.view.VideoEditOperationView;

/** 选择页运行 */
public class SelectPageRunnable implements Runnable {

    public final VideoEditOperationView view;
    public final int index;


    public SelectPageRunnable(VideoEditOperationView videoEditOperationView, int pos) {
        view = videoEditOperationView;
        index = pos;
    }

    @Override
    public void run() {
        // Redraws the item at the index captured at construction, now that its frame is set. The
        // adapter must exist by the time this runs.
        view.frameAdapter.notifyItemChanged(index);
    }
}
