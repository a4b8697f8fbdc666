/*
 * Forwards a tap on a video row's select icon to onItemEditIconClicked with the item and the
 * position captured at bind time.
 */
package app.works.adapter;

import android.view.View;

import cn.mivovia.elephantclip.ui.works.bean.VideoWorksContent;

public class VideoEditClickListener implements View.OnClickListener {
    public final VideoWorksAdapter adapter;
    public final VideoWorksContent content;
    public final int position;

    public VideoEditClickListener(VideoWorksAdapter adapter, VideoWorksContent content, int position) {
        this.adapter = adapter;
        this.content = content;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Does nothing while the adapter has no listener.
        if (adapter.listener != null) {
            adapter.listener.onItemEditIconClicked(content, position);
        }
    }
}
