/*
 * Click handler that makes one time period the playing one. If it already plays nothing happens.
 * Otherwise it clears isPlaying on the other periods in the same adapter, marks this one, rebinds
 * each changed cell and notifies the listener.
 */
package app.face.ui;

import android.view.View;

import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.bean.FaceTimePeriodBean;

import com.alipay.sdk.app.PayResultActivity;

public class PlayClickListener implements View.OnClickListener {

    public final TimePeriodAdapter.TimePeriodViewHolder holder;

    public final FaceTimePeriodBean bean;

    public final int position;

    public PlayClickListener(TimePeriodAdapter.TimePeriodViewHolder holder, FaceTimePeriodBean bean, int position) {
        this.holder = holder;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (bean.isPlaying) {
            return;
        }
        // Only holder.adapter.items is scanned; when the row is collapsed this is the first-four
        // sublist, so flags outside it stay as they were.
        for (int i = 0; i < PayResultActivity.Utils.size(holder.adapter.items); i++) {
            FaceTimePeriodBean temp = PayResultActivity.Utils.getItem(holder.adapter.items, i);
            if (temp.isPlaying) {
                temp.isPlaying = false;
                holder.adapter.notifyItemChanged(i);
            }
        }
        bean.isPlaying = true;
        holder.adapter.notifyItemChanged(position);
        // The listener runs after the flags change, so it sees this bean already playing.
        if (holder.adapter.listener != null) {
            holder.adapter.listener.onClickFaceListItem(bean);
        }
    }
}
