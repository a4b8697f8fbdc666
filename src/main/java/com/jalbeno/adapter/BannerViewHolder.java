package com.jalbeno.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The ViewHolder Of Each Item In The Banner
 */
public class BannerViewHolder<T> extends RecyclerView.ViewHolder {
  /**
   * views starts empty for each holder. BannerAdapter fills it on the first bind.
   */
  public BannerViewHolder(View itemView) {
    super(itemView);
  }

  /**
   * 按id缓存的子View
   */
  public final SparseArray<View> views = new SparseArray<>();
}
