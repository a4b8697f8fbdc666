/*
 * Handles a click on a banner item view by passing the clicked view and the item's index in the
 * data list to the adapter's onPageClickListener, if one is set.
 */
package com.jalbeno.adapter;

import android.view.View;

import com.jalbeno.adapter.utils.BannerUtils;
import com.zhpan.bannerview.BannerViewPager;

public class ItemClickListener implements View.OnClickListener {

  /**
   * This is the raw adapter position, which onClick converts into a data index.
   */
  public final int position;
  public final BannerAdapter owner;

  public ItemClickListener(BannerAdapter owner, int position) {
    this.owner = owner;
    this.position = position;
  }

  @Override
  public void onClick(View view) {
    BannerViewPager.OnPageClickListener onPageClickListener = owner.onPageClickListener;
    if (onPageClickListener != null) {
      // The conversion uses the adapter's current real count, read at click time rather than at
      // bind time.
      onPageClickListener.onPageClick(view, BannerUtils.getRealPosition(position, owner.getRealCount()));
    }
  }
}
