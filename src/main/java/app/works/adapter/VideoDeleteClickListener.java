/*
 * Forwards a tap on a video row's delete area to the adapter's listener, passing the item, its
 * bind-time position and the selection state to switch to.
 */
package app.works.adapter;

import android.view.View;
import android.widget.ImageView;

import cn.mivovia.elephantclip.ui.works.bean.VideoWorksContent;

public class VideoDeleteClickListener implements View.OnClickListener {
    public final VideoWorksAdapter adapter;
    public final VideoWorksContent content;
    public final int position;
    public final ImageView checkIcon;

    public VideoDeleteClickListener(VideoWorksAdapter adapter, VideoWorksContent content, int position, ImageView checkIcon) {
        this.adapter = adapter;
        this.content = content;
        this.position = position;
        this.checkIcon = checkIcon;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            // Sends the opposite of the icon's current state; the icon changes only after the row
            // rebinds from isDeleteStatusSelected.
            adapter.listener.onItemDeleteSelected(content, position, !checkIcon.isSelected());
        }
    }
}
