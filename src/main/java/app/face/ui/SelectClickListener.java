/*
 * Click handler that toggles a time period's selection. It informs the adapter's listener first,
 * then flips the bean and rebinds the cell.
 */
package app.face.ui;

import android.view.View;

import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.bean.FaceTimePeriodBean;

public class SelectClickListener implements View.OnClickListener {
    public final TimePeriodAdapter.TimePeriodViewHolder holder;

    public final FaceTimePeriodBean bean;

    public final int position;

    public SelectClickListener(TimePeriodAdapter.TimePeriodViewHolder holder,
                               FaceTimePeriodBean bean, int position) {
        this.holder = holder;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (holder.adapter.listener != null) {
            // The listener receives the new value as an argument while bean.isSelected still holds
            // the old one, because the flip only happens afterwards.
            holder.adapter.listener.onItemFaceSelected(
                    bean,
                    position,
                    !bean.isSelected
            );
        }
        bean.isSelected = !bean.isSelected;
        holder.adapter.notifyItemChanged(position);
    }
}
