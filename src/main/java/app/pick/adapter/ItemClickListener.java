/*
 * Handles a tap anywhere on a cell with the same toggle steps as the check area. When
 * selectListener is set, it clears the first other selected item and refreshes that row. It then
 * flips this item's flag, updates the icon in place and notifies the listener with the new state
 * and position.
 */
package app.pick.adapter;

import android.view.View;

import com.alipay.sdk.app.PayResultActivity;

import app.pick.model.MediaItem;

public class ItemClickListener implements View.OnClickListener {
    public final BaseMediaAdapter adapter;
    public final int position;
    public final MediaItem item;
    public final BaseMediaAdapter.MediaViewHolder holder;

    public ItemClickListener(BaseMediaAdapter adapter, int position, MediaItem item, BaseMediaAdapter.MediaViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.selectListener != null) {
            // Clears only the first other selected item it finds, then leaves the loop.
            for (int i = 0; i < PayResultActivity.Utils.size(adapter.mediaItems); i++) {
                if (adapter.mediaItems.get(i).selected && i != position) {
                    adapter.mediaItems.get(i).selected = false;
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
            boolean selected = !item.selected;
            adapter.mediaItems.get(position).selected = selected;
            // The tapped row's icon is updated in place, while any cleared row is redrawn via
            // notifyItemChanged.
            holder.checkIcon.setSelected(selected);
            adapter.selectListener.onMediaSelected(selected, position);
        }
    }
}
