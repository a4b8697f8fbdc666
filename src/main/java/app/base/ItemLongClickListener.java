/*
 * Long-press handler attached to each bound item's root view. It forwards the holder, the current
 * item at the bind-time data index and the view type to the adapter's long-click listener, if one
 * is set. Long presses skip the click throttle.
 */
package app.base;

import android.view.View;

/**
 * @ClassName ItemLongClickListener
 * @Description 条目长点击监听
 */
public class ItemLongClickListener implements View.OnLongClickListener {

    public final BaseRecyclerAdapter adapter;
    public final BaseViewHolder holder;
    public final int position;
    public final int viewType;

    public ItemLongClickListener(BaseRecyclerAdapter adapter, BaseViewHolder holder, int position, int viewType) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.viewType = viewType;
    }

    @Override
    public boolean onLongClick(View v) {
        if (adapter.itemLongClickListener != null) {
            adapter.itemLongClickListener.onItemLongClick(holder, adapter.data.get(position), position, viewType);
        }
        // Returning true consumes the long press even when no listener is set, so no normal click
        // follows it.
        return true;
    }
}
