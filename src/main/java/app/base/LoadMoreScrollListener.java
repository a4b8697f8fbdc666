/*
 * Scroll listener that drives paging for BaseRecyclerAdapter. While scrolling it asks for a page
 * when the last row becomes visible and otherwise clears hasMore. When scrolling stops it restores
 * the loading view in the footer and requests a page if the bottom row is visible and either
 * hasMore was cleared or the list sits at offset zero. It only acts while the adapter is in
 * STATE_LOADING_MORE, and it reads and writes the adapter's public paging fields directly.
 */
package app.base;

import app.util.CommonUtil;
import androidx.recyclerview.widget.RecyclerView;

/**
 * @ClassName LoadMoreScrollListener
 * @Description  加载更多处理类
 */
public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    public final BaseRecyclerAdapter adapter;
    public final RecyclerView.LayoutManager layoutManager;

    public LoadMoreScrollListener(BaseRecyclerAdapter adapter, RecyclerView.LayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only the transition to idle is handled here; scroll movement itself is handled in
        // onScrolled.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }

        // After showLoadEnd, the end view is kept and no further pages are requested.
        if (adapter.loadState != BaseRecyclerAdapter.STATE_LOADING_MORE) {
            return;
        }

        //重新设置加载view
        synchronized (adapter) {
            if (adapter.footerLayout != null) {
                if (adapter.loadingView == null) {
                    adapter.loadingView = adapter.inflateView(adapter.context,
                            CommonUtil.getLayoutId(adapter.context, "load_loading_layout"));
                }
                // If the footer shows anything other than the loading view, it is switched back.
                if (adapter.footerLayout.getChildAt(0) != adapter.loadingView) {
                    adapter.footerLayout.removeAllViews();
                    adapter.footerLayout.addView(adapter.loadingView);
                }
            }
        }

        // Requests a page only when none is in flight and the last row is visible. In addition,
        // either hasMore was cleared during the scroll, or the offset is zero, as when all content
        // fits on screen and no scroll happened.
        if (!adapter.loading
                && ((!adapter.hasMore && BaseRecyclerAdapter.findLastVisiblePosition(adapter, layoutManager) + 1 == adapter.getItemCount())
                || ((recyclerView.computeVerticalScrollOffset() == 0) && BaseRecyclerAdapter.findLastVisiblePosition(adapter, layoutManager) + 1 == adapter.getItemCount()))) {
            //需要加更多
            adapter.showLoading();

        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Unlike the idle check, this path does not look at the loading flag.
        if (adapter.loadState == BaseRecyclerAdapter.STATE_LOADING_MORE && adapter.hasMore
                && BaseRecyclerAdapter.findLastVisiblePosition(adapter, layoutManager) + 1 == adapter.getItemCount()) {
            //需要加更多
            adapter.showLoading();
        } else if (adapter.hasMore) {
            // Scrolling anywhere short of the bottom clears hasMore, which then lets the idle
            // check request a page once the bottom row shows.
            adapter.hasMore = false;
        }
    }
}
