/*
 * Lists face-recognition results. Each row shows a face thumbnail, a count of its time periods,
 * and a nested four-column grid of those periods served by its own TimePeriodAdapter. Every bind
 * rebuilds that nested adapter from the row's bean, hands it this adapter's listener, and sizes
 * the grid by hand from the screen width. A row with more than four periods shows an expand
 * control, whose ExpandClickListener flips the bean's isExpend and rebinds the row to switch
 * between the first four periods and all of them.
 */
package app.face.ui;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.face.listener.FaceItemListener;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.bean.FaceAnalysisContentBean;
import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.bean.FaceTimePeriodBean;

import com.alipay.sdk.app.PayResultActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.util.CommonUtil;

import java.util.List;

/**
 * 人脸识别结果列表
 */

public class FaceAnalysisAdapter extends RecyclerView.Adapter<FaceAnalysisAdapter.FaceViewHolder> {

    /**
     * The list is stored as given, not copied, so outside changes appear only after a notify call.
     */
    public List<FaceAnalysisContentBean> items;

    /**
     * Set this before rows bind. Each bind copies it into the new nested adapter, so a later
     * change reaches only rows bound afterwards.
     */
    public FaceItemListener listener;

    public FaceAnalysisAdapter(List<FaceAnalysisContentBean> items) {
        this.items = items;
    }

    @Override
    public FaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(2131427430, parent, false);
        return new FaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FaceViewHolder holder, int position) {
        // A null item leaves the recycled row's views as they were last bound.
        FaceAnalysisContentBean item = PayResultActivity.Utils.getItem(items, position);
        if (item != null) {
            // 显示人脸识别图标
            RequestOptions requestOptions = new RequestOptions().placeholder(2131165558).fallback(2131165558).error(2131165558);
            // Memory and disk caching are both skipped, so each bind loads item.faceImage again.
            Glide.with(holder.thumbnail.getContext()).load(item.faceImage).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().apply(requestOptions).into(holder.thumbnail);

            holder.durationText.setText(
                    PayResultActivity.Utils.getString(2131624230, PayResultActivity.Utils.size(item.timePeriods)));
            // Cell width for four columns is the screen width less 62dp, divided by 4. For
            // example, a 1080px screen where 62dp is 186px gives (1080-186)/4 = 223px, and the row
            // height adds 26dp to that.
            int itemW = (CommonUtil.getScreenWidth(holder.thumbnail.getContext()) - PayResultActivity.Utils.dpToPx(62)) / 4;
            int itemH = itemW + PayResultActivity.Utils.dpToPx(26);
            // The expand control only matters when the periods overflow one row of four.
            if (PayResultActivity.Utils.size(item.timePeriods) <= 4) {
                if (holder.expandContainer != null) {
                    holder.expandContainer.setVisibility(View.GONE);
                }
            } else {
                CommonUtil.setVisible(holder.expandContainer, true);
            }

            if (item.isExpend) {
                holder.expandText.setText(PayResultActivity.Utils.getString(2131624083));
                holder.expandArrow.setBackgroundResource(2131165448);
            } else {
                holder.expandText.setText(PayResultActivity.Utils.getString(2131624188));
                holder.expandArrow.setBackgroundResource(2131165492);
            }
            List<FaceTimePeriodBean> tempPeriod = item.timePeriods;
            // Expanded or short lists show every period, and the height is the row count rounded
            // up times itemH. For example, 5 periods give (5+3)/4 = 2 rows, 4 give 1 row, and 0
            // give a height of 0.
            if (item.isExpend || PayResultActivity.Utils.size(tempPeriod) <= 4) {
                ViewGroup.LayoutParams layoutParams = holder.timeList.getLayoutParams();
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = (PayResultActivity.Utils.size(item.timePeriods) + 4 - 1) / 4 * itemH;
                holder.timeList.setLayoutParams(layoutParams);
                // A fresh nested adapter is built on each bind, so playing and selected looks come
                // from the beans rather than from the previous adapter.
                holder.timeAdapter = new TimePeriodAdapter(tempPeriod);
            } else {
                // 未展开时只显示前4个时间段
                holder.timeAdapter = new TimePeriodAdapter(
                        item.timePeriods.subList(0, 4));
                // The collapsed grid is one row of height itemH. The subList(0, 4) above is a view
                // on the bean's list, so flags set through it land on the same beans.
                ViewGroup.LayoutParams layoutParams = holder.timeList.getLayoutParams();
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = itemH;
                holder.timeList.setLayoutParams(layoutParams);
            }
            // Passes this adapter's listener down, so period clicks report to the same
            // FaceItemListener.
            holder.timeAdapter.listener = listener;
            holder.timeList.setAdapter(holder.timeAdapter);
            // The listener captures this bind's position, and it is attached even when the
            // container is hidden.
            holder.expandContainer.setOnClickListener(new ExpandClickListener(holder, item, position));
        }
    }

    @Override
    public int getItemCount() {
        return PayResultActivity.Utils.size(items);
    }

    /**
     * The holder looks up its views once and gives the nested list a grid of 4 spans, matching the
     * divide-by-4 used for cell sizes.
     */
    public class FaceViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView durationText;
        public TextView expandText;
        public ImageView expandArrow;
        public RecyclerView timeList;
        public TimePeriodAdapter timeAdapter;
        public LinearLayout expandContainer;

        /**
         * 所属的Adapter
         */
        public final FaceAnalysisAdapter adapter = FaceAnalysisAdapter.this;

        public FaceViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) CommonUtil.findViewSafe(itemView, R.id.face_image);
            durationText = (TextView) CommonUtil.findViewSafe(itemView, R.id.txt_duration);
            expandText = (TextView) CommonUtil.findViewSafe(itemView, R.id.txt_view_more);
            expandArrow = (ImageView) CommonUtil.findViewSafe(itemView, R.id.img_arrow);
            timeList = (RecyclerView) CommonUtil.findViewSafe(itemView, R.id.time_list);
            expandContainer = (LinearLayout) CommonUtil.findViewSafe(itemView, R.id.expand_container);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(itemView.getContext(), 4);
            timeList.setLayoutManager(gridLayoutManager);
            // The decoration is added in the constructor, so each holder gets it once however
            // often it is rebound.
            timeList.addItemDecoration(new SpacingDecoration());
        }

        /**
         * Pads every side of each cell by 5dp, so neighbouring cells sit 10dp apart.
         */
        public class SpacingDecoration extends RecyclerView.ItemDecoration {
            public final int spacing = PayResultActivity.Utils.dpToPx(5);

            public SpacingDecoration() {
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                layoutParams.getViewLayoutPosition();
                outRect.set(0, 0, 0, 0);
                outRect.set(spacing, spacing, spacing, spacing);
            }
        }
    }
}
