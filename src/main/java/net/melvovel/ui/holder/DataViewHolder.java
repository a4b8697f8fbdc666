/*
 * Adds only a constructor to the leanback Presenter.ViewHolder, with D naming the bound data type.
 */
package net.melvovel.ui.holder;

import android.view.View;

import androidx.leanback.widget.Presenter;

/**
 * 展示数据的ViewHolder
 * @param <D> 绑定的数据类型
 */
public abstract class DataViewHolder<D> extends Presenter.ViewHolder {
    public DataViewHolder(View view) {
        super(view);
    }
}
