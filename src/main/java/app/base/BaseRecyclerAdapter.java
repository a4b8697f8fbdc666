/*
 * RecyclerView adapter that lays out optional header views, the data items, optional footer views,
 * and an optional trailing load-more row in one position space. When the list has no data it shows
 * a single empty-view row. View types choose the holder: headers and footers are keyed by their
 * type in sparse arrays, while item types come from the subclass. Binding installs item,
 * long-press and child-view click listeners that report the row's data index. Paging works through
 * LoadMoreScrollListener and showLoading: loadState, hasMore and loading decide when
 * LoadMoreListener is asked for more, and footerLayout swaps between the loading and end views.
 */
package app.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.util.CommonUtil;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.editplatform.view.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 描述：
 * 1、必实现的方法
 * getItemLayoutId 提供类型对应的布局id
 * getItemType 每个数据对应的类型，需小于400000，并且不能为10001、200000
 * convertItem 填充view数据的实现，点击事件已在适配器中设置
 * <p>
 * 特别说明：
 * 此Adapter为list提供了默认类型
 * 空布局类型 defaultType
 * 加载更多类型 type_load_more
 * header和footer的类型不小于400000
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;

    public List<T> data;

    /**
     * Static, so the click throttle is shared by every adapter instance and by item and child
     * clicks alike.
     */
    public static long lastClickTime;

    /**
     * 两次点击的最小间隔，防止重复点击
     */
    public int clickDelay = 500;

    public BaseRecyclerAdapter(Context context, List<T> data, boolean hasFooter) {
        this.context = context;
        // A null list is replaced by an empty one, so data is never null after construction.
        this.data = data != null ? data : new ArrayList<T>();
        headerViews = new SparseArrayCompat<>(10);
        footerViews = new SparseArrayCompat<>(10);
        this.hasFooter = hasFooter;
    }

    /**
     * 返回当前项类型对应的布局Id
     */
    public abstract int getItemLayoutId(int viewType);

    /**
     * 获取当前列表项的类型
     */
    public abstract int getItemType(int pos, T data);

    /**
     * 实现如何显示你的数据项
     */
    public abstract void convertItem(BaseViewHolder helper, T data, int viewType, int pos);


    /**
     * 重新设置原数据
     *
     * @param data 数据项
     */
    public void resetData(List<T> data) {
        // Keeps the caller's list itself, unlike setData, which copies into the current list, so
        // later changes to that list show after the next notify.
        this.data = data;
        notifyDataSetChanged();

        //更新view
        if (footerLayout != null) {
            // Once the end view is showing, it is left alone.
            if (loadState == STATE_END) {
                return;
            }
            //重新设置加载view
            loadingView = inflateView(context, CommonUtil.getLayoutId(context, "load_loading_layout"));
            // The freshly inflated view is not the footer's current child, so the footer is
            // swapped and showLoading asks the listener for the next page.
            if (footerLayout.getChildAt(0) != loadingView) {
                footerLayout.removeAllViews();
                footerLayout.addView(loadingView);
                showLoading();
            }
        }

    }

    /**
     * When true and data is non-empty, one extra load-more row is counted after the headers, items
     * and footers.
     */
    public boolean hasFooter;


    /**
     * 设置全部数据
     *
     * @param data 数据项
     */
    public void setData(List<T> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        // The empty view is inflated against the RecyclerView's parent to get layout params, so
        // this only happens after the adapter is attached.
        if (emptyView == null && recyclerView != null) {
            this.emptyView = LayoutInflater.from(context).inflate(
                    CommonUtil.getLayoutId(context, "list_empty_view"),
                    (ViewGroup) recyclerView.getParent(), false);
        }


        //恢复状态，重新加载state
        loading = false;
        // Resets paging so that a list that had reached its end can page again.
        hasMore = true;
        // Clears and refills the current list in place instead of keeping the caller's list.
        this.data.clear();
        this.data.addAll(data);
        this.notifyDataSetChanged();

        // Put back into the loading state here, before the footer is refreshed, so the end view
        // from a previous page set is replaced.
        loadState = STATE_LOADING_MORE;
        if (footerLayout != null) {
            loadingView = inflateView(context, CommonUtil.getLayoutId(context, "load_loading_layout"));
            if (footerLayout.getChildAt(0) != loadingView) {
                footerLayout.removeAllViews();
                footerLayout.addView(loadingView);
                showLoading();
            }
        }
    }

    /**
     * 添加数据
     *
     * @param data 数据项
     */
    public void appendData(List<T> data) {
        //动态添加数据

        int start = this.data.size() + getHeaderCount();
        // One row is announced per appended item; positions are counted after headers and
        // existing data.
        int insertCount = data.size();
        // Example: with 2 headers and 10 items, appending 3 items notifies positions 12 to 14.
        int position = start;

        this.data.addAll(data);
        this.notifyItemRangeInserted(position, insertCount);
        // Clearing the flag here lets the next scroll to the bottom request another page; hasMore
        // and the footer view are left unchanged.
        loading = false;
    }

    @Override
    public int getItemCount() {
        //没有数据,返回空布局
        if (data.isEmpty() && emptyView != null) {
            // The empty view takes the whole list, even when headers or footers exist.
            return 1;
        }
        // Example: 2 headers, 10 items, 1 footer and hasFooter give 14 rows: 0-1 headers, 2-11
        // items, 12 footer, 13 load-more.
        int offset = (hasFooter && !data.isEmpty()) ? 1 : 0;
        return data.size() + getHeaderCount() + getFooterCount() + offset;
    }

    /**
     * Paging state kept in loadState: STATE_LOADING_MORE while more pages may come, STATE_END
     * after showLoadEnd.
     */
    protected static final int STATE_LOADING_MORE = 1;
    protected static final int STATE_END = 2;

    /**
     * 缺省为加载中
     */
    public int loadState = STATE_LOADING_MORE;

    @Override
    public int getItemViewType(int position) {
        //1、无数据时，返回空的视图类型
        if (data.isEmpty() && emptyView != null &&
                footerViews.size() == 0
                && headerViews.size() == 0) {
            //数据为0，没有header和footer的状态
            //返回空视图
            return defaultType;
        }
        //2、positon 小于header数，返回header

        boolean isHeader = position < getHeaderCount();
        // Header view types are the keys of headerViews, which onCreateViewHolder uses later to
        // find the header view.
        if (isHeader) {
            //返回header对应的类型
            return headerViews.keyAt(position);
        }

        //3、footer位置，返回footer
        if (isFooterPosition(position)) {
            // The footer index is the position minus the headers and the data count, as the helper
            // reports it. The key at that index is the footer's view type.
            return footerViews.keyAt(
                    position - getHeaderCount() - PayResultActivity.Utils.size(data)
            );
        }

        // 4、positon大等于这个count - 1
        if (isLoadMorePosition(position)) {
            //是加载更多类型
            return type_load_more;
        }
        //5、返回当前项的type
        return getItemType(position, data.get(position - getHeaderCount()));
    }


    /**
     * 点击监听接口
     *
     * @param <T> ItemData
     */
    public interface OnItemClickListener<T> {
        /**
         * The pos passed to each of these callbacks is the index into the data list, not the
         * adapter position.
         */
        void onItemClick(BaseViewHolder holder, T data, int pos, int viewType);
    }

    /**
     * 长点击监听接口
     *
     * @param <T> ItemData
     */
    public interface OnItemLongClickListener<T> {
        void onItemLongClick(BaseViewHolder holder, T data, int pos, int viewType);
    }

    /**
     * 子item点击监听接口
     *
     * @param <T> ItemData
     */
    public interface OnItemChildClickListener<T> {
        void onItemChildClick(BaseViewHolder holder, T data, int pos, int viewType);
    }

    public interface LoadMoreListener {
        /**
         * Every call made by this adapter passes false.
         */
        void onLoadMore(boolean first);
    }


    /**
     * 底部加载中/加载完成视图
     */
    public View loadingView;

    public View endView;

    /**
     * 空布局类型
     */
    private static final int defaultType = 10001;
    /**
     * Reserved types, along with every type of 400000 and above: onCreateViewHolder treats any
     * other value as a subclass item type.
     */
    private static final int type_load_more = 200000;

    public View emptyView;
    public View customEmptyView;
    public View defaultEmptyView;

    public SparseArrayCompat<View> headerViews;
    public SparseArrayCompat<View> footerViews;
    public RecyclerView recyclerView;
    public OnItemClickListener<T> itemClickListener;
    public OnItemLongClickListener<T> itemLongClickListener;
    /**
     * Not read or written by this adapter's own methods.
     */
    public SlidingMenu slidingMenu;
    public SlidingMenu secondarySlidingMenu;

    //加载更多回调
    public LoadMoreListener loadMoreListener;

    /**
     * Replaced by a new FrameLayout each time a load-more holder is created; showLoadEnd, setData
     * and the scroll listener change its single child.
     */
    public FrameLayout footerLayout;

    /**
     * 滑动加载标记，setData时重置为true
     */
    public boolean hasMore = true;

    /**
     * 是否正在加载
     */
    public boolean loading = false;

    public View createEmptyView() {
        View targetView;
        // A custom empty view wins. The default is inflated once, lazily, and needs recyclerView
        // to be set, because its parent supplies the layout params.
        if (null != customEmptyView) {
            //如果自定义的不为空，用自定义的
            targetView = customEmptyView;
        } else {
            if (defaultEmptyView == null) {
                //缺省的为空
                defaultEmptyView = LayoutInflater.from(context).inflate(
                        CommonUtil.getLayoutId(context, "list_empty_view"),
                        (ViewGroup) recyclerView.getParent(), false);
            }
            targetView = defaultEmptyView;
        }
        return targetView;
    }


    public void showLoadEnd() {
        // Switching to STATE_END also stops LoadMoreScrollListener from requesting pages until
        // setData resets the state.
        loadState = STATE_END;
        loading = false;
        endView = inflateView(context, CommonUtil.getLayoutId(context, "load_end_layout"));
        if (footerLayout != null) {
            footerLayout.removeAllViews();
            footerLayout.addView(endView);
        }
    }


    public int getFooterCount() {
        return footerViews.size();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    /**
     * 子view点击的id及对应的监听
     */
    public ArrayList<Integer> childClickIds = new ArrayList<>();
    public ArrayList<OnItemChildClickListener<T>> childClickListeners = new ArrayList<>();

    public void removeItem(int i) {
        // The index i is a data index, not an adapter position; the footer is then refreshed as in
        // resetData.
        data.remove(i);
        notifyDataSetChanged();
        if (footerLayout != null) {
            if (loadState == STATE_END) {
                return;
            }
            //重新设置加载view
            loadingView = inflateView(context, CommonUtil.getLayoutId(context, "load_loading_layout"));
            if (footerLayout.getChildAt(0) != loadingView) {
                footerLayout.removeAllViews();
                footerLayout.addView(loadingView);
                showLoading();
            }
        }
    }

    public View inflateView(Context context, int resId) {
        // A resource id of zero or less gives null instead of inflating.
        if (resId <= 0) {
            return null;
        }
        // No parent is passed, so the inflated root's layout params are not applied.
        return LayoutInflater.from(context).inflate(resId, null);
    }

    /**
     * 显示加载更多
     */
    public final void showLoading() {
        //先标记为加载中，防止重复触发加载
        loading = true;
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //普通数据项类型
        boolean isItemType = viewType != defaultType && viewType < 400000 && viewType != type_load_more;
        if (isItemType) {
            return BaseViewHolder.create(context, getItemLayoutId(viewType), parent);
        }
        if (viewType == defaultType) {
            if (null != recyclerView) {
                emptyView = createEmptyView();
            }
            return new BaseViewHolder(emptyView, context);
        }
        if (viewType == type_load_more) {
            // The previous footerLayout is replaced, so later footer swaps act on the most
            // recently created load-more row.
            footerLayout = new FrameLayout(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            footerLayout.setLayoutParams(params);
            // The load-more row starts with whichever view matches loadState at creation time.
            if (loadState == STATE_END) {
                endView = inflateView(context, CommonUtil.getLayoutId(context, "load_end_layout"));
                footerLayout.addView(endView);
            } else {
                loadingView = inflateView(context, CommonUtil.getLayoutId(context, "load_loading_layout"));
                footerLayout.addView(loadingView);
            }
            return new BaseViewHolder(footerLayout, context);
        }
        if (headerViews.get(viewType, null) != null) {
            View headerView = headerViews.get(viewType, null);
            return new BaseViewHolder(headerView, context);
        }
        if (footerViews.get(viewType, null) != null) {
            View footerView = footerViews.get(viewType, null);
            return new BaseViewHolder(footerView, context);
        }
        // Fallback for an unknown view type: an empty-view holder is returned.
        if (null != recyclerView) {
            emptyView = createEmptyView();
        }
        return new BaseViewHolder(emptyView, context);
    }

    /**
     * 获取index位置的item, 此方法调用时index必须小于items.size(),因为有些位置可能是addHeader.addFooter布局
     *
     * @param position position
     * @return data
     */
    public T getItem(int position) {
        if (data.isEmpty()) {
            return null;
        }
        return PayResultActivity.Utils.getItem(data, position);
    }

    public List<T> getData() {
        return data;
    }

    public void updateItem(int position) {
        notifyItemChanged(position);
    }

    public void setClickDelay(int clickDelay) {
        this.clickDelay = clickDelay;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setCustomEmptyView(View view) {
        this.customEmptyView = view;
    }

    /**
     * Returns -1 for layout managers other than linear (grid included, as a subclass) and
     * staggered grid. For staggered grids the highest span position is used: spans ending at 7 and
     * 9 give 9.
     */
    public static int findLastVisiblePosition(BaseRecyclerAdapter adapter, RecyclerView.LayoutManager layoutManager) {
        int lastVisibleItemPosition = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int spanCount = staggeredGridLayoutManager.getSpanCount();
            int[] positions = new int[spanCount];
            staggeredGridLayoutManager.findLastVisibleItemPositions(positions);
            lastVisibleItemPosition = positions[0];
            for (int position : positions) {
                if (position > lastVisibleItemPosition) {
                    lastVisibleItemPosition = position;
                }
            }
        }

        return lastVisibleItemPosition;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            // Header, footer and load-more rows take the whole grid width; item rows take a single
            // span.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeaderPosition(position) || isFooterPosition(position) || isLoadMorePosition(position)) {
                        return gridManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }

        // The scroll listener is added only if the load-more listener was set before the adapter
        // was attached.
        if (hasFooter && loadMoreListener != null) {
            recyclerView.addOnScrollListener(new LoadMoreScrollListener(this, layoutManager));
        }


    }

    public final boolean isFooterPosition(int position) {
        if (getFooterCount() == 0) {
            return false;
        }
        // Footers follow the headers and data items; with hasFooter the load-more row comes
        // after them.
        int footerStart = getHeaderCount() + data.size();
        return position >= footerStart && position < footerStart + getFooterCount();
    }

    public final boolean isLoadMorePosition(int position) {
        // The last position counts as the load-more row whenever hasFooter is set.
        return hasFooter && position >= getItemCount() - 1;
    }

    public final boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int defPosition) {
        int viewType = holder.getItemViewType();
        final boolean isNeedClick = viewType != defaultType && viewType < 400000 && viewType != type_load_more;
        // Empty, load-more, header and footer holders already hold their views and get no data
        // binding or click listeners.
        if (!isNeedClick) {
            return;
        }

        // Listeners keep this bind-time data index, so a click reads the item at that index in the
        // current list.
        final int position = defPosition - getHeaderCount();
        //convertItem view
        BaseViewHolder baseHolder = (BaseViewHolder) holder;
        convertItem(baseHolder, data.get(position), viewType, position);

        baseHolder.rootView.setOnClickListener(new ItemClickListener(this, baseHolder, position, viewType));
        baseHolder.rootView.setOnLongClickListener(new ItemLongClickListener(this, baseHolder, position, viewType));
        //add child click listener
        if (childClickIds.size() > 0 && childClickListeners.size() > 0 && (baseHolder.getContentView() != null)) {
            ViewGroup itemView = (ViewGroup) baseHolder.getContentView();
            for (int i = 0; i < childClickIds.size(); i++) {
                // Index i selects both the id and the listener, so childClickIds and
                // childClickListeners must stay in the same order.
                itemView.findViewById(childClickIds.get(i)).setOnClickListener(
                        new ChildClickListener(this, i, baseHolder, position, viewType)
                );
            }
        }
    }


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // In staggered grids, header and load-more rows span every column; footer rows are not
        // widened here.
        if (isHeaderPosition(holder.getLayoutPosition()) || isLoadMorePosition(holder.getLayoutPosition())) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

}
