/*
 * Click handler for one child view of a list item. It carries the adapter, the holder, the data
 * index from bind time and an index into the adapter's parallel child id and listener lists. A
 * click passes the adapter's shared throttle and then reaches the listener at that index with the
 * current item.
 */
package app.base;

import android.view.View;

/**
 * @ClassName ChildClickListener
 * @Description 子条目点击监听
 */
public class ChildClickListener implements View.OnClickListener {

    public final BaseRecyclerAdapter adapter;
    public final int childIndex;
    public final BaseViewHolder holder;
    public final int position;
    public final int viewType;

    public ChildClickListener(BaseRecyclerAdapter adapter, int childIndex, BaseViewHolder holder, int position, int viewType) {
        this.adapter = adapter;
        this.childIndex = childIndex;
        this.holder = holder;
        this.position = position;
        this.viewType = viewType;
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // The same static timestamp gates item clicks, so a child click within clickDelay of any
        // item click is dropped.
        if (currentTime - BaseRecyclerAdapter.lastClickTime < adapter.clickDelay) {
            return;
        }
        BaseRecyclerAdapter.lastClickTime = currentTime;
        ((BaseRecyclerAdapter.OnItemChildClickListener) adapter.childClickListeners.get(childIndex)).onItemChildClick(
                holder, adapter.data.get(position), position, viewType);
    }
}
