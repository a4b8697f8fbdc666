/*
 * Toggles the tapped item's selection from the cell's check area, but only when the adapter has a
 * selectListener. It first clears the first other item it finds selected and refreshes that row.
 * It then flips this item's flag, updates the check icon directly and reports the new state and
 * position to the listener.
 */
package app.pick.adapter;

import android.view.View;

import com.alipay.sdk.app.PayResultActivity;

import app.pick.model.MediaItem;

public class CheckClickListener implements View.OnClickListener {
    public final BaseMediaAdapter adapter;
    public final int position;
    public final MediaItem item;
    public final BaseMediaAdapter.MediaViewHolder holder;

    public CheckClickListener(BaseMediaAdapter adapter, int position, MediaItem item, BaseMediaAdapter.MediaViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.selectListener != null) {
            // Stops after clearing one item, so at most one other row is deselected per tap.
            for (int i = 0; i < PayResultActivity.Utils.size(adapter.mediaItems); i++) {
                if (adapter.mediaItems.get(i).selected && i != position) {
                    adapter.mediaItems.get(i).selected = false;
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
            boolean selected = !item.selected;
            adapter.mediaItems.get(position).selected = selected;
            // This row's icon is set directly rather than through notifyItemChanged, so this row
            // is not rebound.
            holder.checkIcon.setSelected(selected);
            adapter.selectListener.onMediaSelected(selected, position);
        }
    }
}
