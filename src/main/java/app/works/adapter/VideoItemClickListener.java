/*
 * Forwards a tap on a video row's select group to the same onItemEditIconClicked callback as the
 * select icon, with the bind-time item and position.
 */
package app.works.adapter;

import android.view.View;

import cn.mivovia.elephantclip.ui.works.bean.VideoWorksContent;

public class VideoItemClickListener implements View.OnClickListener {
    public final VideoWorksAdapter adapter;
    public final VideoWorksContent content;
    public final int position;

    public VideoItemClickListener(VideoWorksAdapter adapter, VideoWorksContent content, int position) {
        this.adapter = adapter;
        this.content = content;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The listener is read at click time, so one set after binding still works.
        if (adapter.listener!= null) {
            adapter.listener.onItemEditIconClicked(content, position);
        }
    }
}
