/*
 * Shows one face's time periods as square cover cells in the parent's four-column grid, each with
 * a time range, a duration badge and a selection box. A bean's isPlaying flag chooses between the
 * playing look and the idle look, and isSelected drives the box. A click on the cell runs
 * PlayClickListener, which clears any other playing period in this adapter's list. A click on the
 * container runs SelectClickListener, which toggles selection. Both report through listener, which
 * the parent adapter assigns.
 */
package app.face.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.face.listener.FaceItemListener;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.bean.FaceTimePeriodBean;

import com.alipay.sdk.app.PayResultActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.util.CommonUtil;

import java.util.List;

/**
 * 展示人脸识别各个时间段内容
 */

public class TimePeriodAdapter extends RecyclerView.Adapter<TimePeriodAdapter.TimePeriodViewHolder> {

    /**
     * When the parent row is collapsed this may be a subList view of the face's full list, so the
     * click handlers see only those entries.
     */
    public List<FaceTimePeriodBean> items;

    /**
     * Assigned by FaceAnalysisAdapter after construction. While it is null, clicks only change the
     * beans and the cells.
     */
    public FaceItemListener listener;

    public TimePeriodAdapter(List<FaceTimePeriodBean> items) {
        this.items = items;
    }

    @Override
    public TimePeriodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(2131427431, parent, false);
        return new TimePeriodViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TimePeriodViewHolder holder, int position) {
        // Sizing happens before the null check, so every cell is square and uses the parent's
        // width formula, which keeps the parent's computed row height correct.
        ViewGroup.LayoutParams layoutParams = holder.cover.getLayoutParams();
        int itemW = (CommonUtil.getScreenWidth(holder.cover.getContext()) - PayResultActivity.Utils.dpToPx(62)) / 4;
        layoutParams.width = itemW;
        layoutParams.height = itemW;
        holder.cover.setLayoutParams(layoutParams);
        // The playing overlay gets the same size, so it covers the cover image exactly.
        ViewGroup.LayoutParams containerLayoutParams = holder.playingMark.getLayoutParams();
        containerLayoutParams.width = itemW;
        containerLayoutParams.height = itemW;
        holder.playingMark.setLayoutParams(containerLayoutParams);

        FaceTimePeriodBean item = PayResultActivity.Utils.getItem(items, position);
        if (item != null) {
            // The playing and idle branches set opposite visibilities, so a recycled holder never
            // keeps the other state's marks.
            if (item.isPlaying) {
                holder.timeText.setTextColor(PayResultActivity.Utils.getColor(2131034193));
                if (holder.idleMark != null) {
                    holder.idleMark.setVisibility(View.GONE);
                }
                if (holder.playingIndicator != null) {
                    holder.playingIndicator.setVisibility(View.VISIBLE);
                }
                if (holder.playingMark != null) {
                    holder.playingMark.setVisibility(View.VISIBLE);
                }
            } else {
                holder.timeText.setTextColor(PayResultActivity.Utils.getColor(2131034176));
                if (holder.idleMark != null) {
                    holder.idleMark.setVisibility(View.VISIBLE);
                }
                if (holder.playingIndicator != null) {
                    holder.playingIndicator.setVisibility(View.GONE);
                }
                if (holder.playingMark != null) {
                    holder.playingMark.setVisibility(View.GONE);
                }
            }
            RequestOptions requestOptions = new RequestOptions().placeholder(2131165615).fallback(2131165615).error(2131165615);
            // As in the parent, both caches are skipped, so covers reload from item.frameCover on
            // each bind.
            Glide.with(holder.cover.getContext()).load(item.frameCover).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().apply(requestOptions).into(holder.cover);
            // Both stamps are divided by 1000 before formatting. The start goes through formatTime
            // and the end through formatDuration.
            holder.timeText.setText(
                    String.format(
                            "%s-%s",
                            CommonUtil.formatTime((int) (item.startTimeStamp / 1000)),
                            CommonUtil.formatDuration((int) (item.endTimeStamp / 1000))));
            // Whole seconds come from integer division of the stamp difference by 1,000,000. For
            // example, a difference of 2,500,000 shows "2s".
            holder.idleMark.setText((item.endTimeStamp - item.startTimeStamp) / 1000000 + "s");
            holder.selectBox.setSelected(item.isSelected);

            // New listeners are created on each bind and capture this item and position. Their
            // notifyItemChanged calls rebind the cell, which replaces them.
            CommonUtil.setOnClickListener(
                    holder.itemView, new PlayClickListener(holder, item, position));
            CommonUtil.setOnClickListener(
                    holder.container, new SelectClickListener(holder, item, position));
        }
    }

    @Override
    public int getItemCount() {
        return PayResultActivity.Utils.size(items);
    }

    /**
     * Resolves its views once. The adapter field gives the click listeners the list, the listener
     * and the notify calls.
     */
    public class TimePeriodViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView timeText;
        public ImageView selectBox;
        public ImageView playingMark;
        public TextView idleMark;
        public ImageView playingIndicator;
        public RelativeLayout container;

        /**
         * 所属的Adapter
         */
        public final TimePeriodAdapter adapter = TimePeriodAdapter.this;

        public TimePeriodViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) CommonUtil.findViewSafe(itemView, R.id.img_cover);
            timeText = (TextView) CommonUtil.findViewSafe(itemView, R.id.txt_time);
            idleMark = (TextView) CommonUtil.findViewSafe(itemView, R.id.txt_idle_mark);
            selectBox = (ImageView) CommonUtil.findViewSafe(itemView, R.id.img_item_select);
            playingMark = (ImageView) CommonUtil.findViewSafe(itemView, R.id.img_playing_mark);
            container = (RelativeLayout) CommonUtil.findViewSafe(itemView, R.id.container);
            playingIndicator =
                    (ImageView) CommonUtil.findViewSafe(itemView, R.id.img_playing_indicator);
        }
    }
}
