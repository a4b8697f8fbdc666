/*
 * Shows a banner list, in which each item is the name of a drawable. getItemCount reports a larger
 * count in loop mode, so each bind maps the adapter position back into data through
 * BannerUtils.getRealPosition before reading an item. A bind resolves the image view once per
 * holder, loads the named drawable into it with Glide and attaches two click listeners.
 */
package com.jalbeno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.home.BannerPageClickListener;
import app.ui.home.HomeFragment;

import com.jalbeno.adapter.utils.BannerUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zhpan.bannerview.BannerViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Standard Banner Adapter
 */

public abstract class BannerAdapter<T> extends RecyclerView.Adapter {

  /**
   * When true and there are at least two items, getItemCount reports a fixed count rather than the
   * list size.
   */
  public boolean loop;
  /**
   * Read by ItemClickListener at click time, so it can be set or replaced after items are bound.
   */
  public BannerViewPager.OnPageClickListener onPageClickListener;
  public List<T> data = new ArrayList<>();

  public int getRealCount() {
    return data.size();
  }

  @Override
  public final int getItemCount() {
    // For example, loop on with 3 items reports 1000; loop off, or loop on with a single item,
    // reports the real size, and empty data reports 0.
    return loop && getRealCount() > 1 ? 1000 : getRealCount();
  }

  @Override
  public final int getItemViewType(int position) {
    int realPosition = BannerUtils.getRealPosition(position, getRealCount());
    // Every position gets view type 0, so all items share the single layout inflated in
    // onCreateViewHolder.
    return 0;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(2131427425, parent, false);
    BannerViewHolder holder = new BannerViewHolder<>(view);
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
    BannerViewHolder holder = (BannerViewHolder) viewHolder;
    int realPosition = BannerUtils.getRealPosition(position, getRealCount());
    holder.itemView.setOnClickListener(new ItemClickListener(this, position));
    T item = data.get(realPosition);
    getRealCount();
    HomeFragment.BannerAdapter homeAdapter = (HomeFragment.BannerAdapter) this;
    // Items must be Strings holding drawable names; any other T fails this cast.
    String imageName = (String) item;
    // 按id缓存子View，避免重复查找
    View view = (View) holder.views.get(2131230811);
    if (view == null) {
      view = holder.itemView.findViewById(2131230811);
      holder.views.put(2131230811, view);
    }
    ImageView imageView = (ImageView) view;
    RequestManager manager = Glide.with(holder.itemView);
    // getIdentifier returns 0 when no drawable has that name, and Glide is then given that 0 to
    // load.
    Context context = imageView.getContext();
    // 图片按名称从drawable资源中加载
    manager.load(Integer.valueOf(context.getResources()
            .getIdentifier(imageName, "drawable", context.getPackageName())))
        .skipMemoryCache(false)
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .centerCrop()
        .into(imageView);
    // Clicks that land on the image go to this listener with the mapped index instead of to the
    // item view's ItemClickListener.
    imageView.setOnClickListener(new BannerPageClickListener(homeAdapter, realPosition));
  }
}
