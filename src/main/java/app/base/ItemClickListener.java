/*
 * Click handler that the adapter attaches to each bound item's root view. It holds the holder, the
 * data index and the view type captured at bind time. A click is dropped when it comes within the
 * adapter's clickDelay of the last click on any adapter; otherwise it reaches the adapter's item
 * click listener.
 */
package app.base;

import android.view.View;

/**
 * @ClassName ItemClickListener
 * @Description 条目点击监听
 */
public class ItemClickListener implements View.OnClickListener {

    public final BaseRecyclerAdapter adapter;
    public final BaseViewHolder holder;
    public final int position;
    public final int viewType;

    public ItemClickListener(BaseRecyclerAdapter adapter, BaseViewHolder holder, int position, int viewType) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.viewType = viewType;
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Example with clickDelay 500: a click 200 ms after the last one is ignored, and a click
        // 600 ms after it goes through.
        if (currentTime - BaseRecyclerAdapter.lastClickTime < adapter.clickDelay) {
            return;
        }
        BaseRecyclerAdapter.lastClickTime = currentTime;
        if (adapter.itemClickListener != null) {
            // The item is read at click time by the stored index, so it reflects the current
            // contents of the list.
            adapter.itemClickListener.onItemClick(holder, adapter.data.get(position), position, viewType);
        }
    }
}
