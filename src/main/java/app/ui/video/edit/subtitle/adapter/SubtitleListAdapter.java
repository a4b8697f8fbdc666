/*
 * Shows subtitles in a RecyclerView and tracks a single selection. Each row shows the start and
 * end time and the text. A tap calls the SelectionListener and then setSelectedIndex, which
 * rewrites the selected flag on every item and refreshes the list so bind can color the chosen
 * row. The flag lives on the SubtitleShowBean objects, so this state is shared with whoever owns
 * the list.
 */
package app.ui.video.edit.subtitle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.video.edit.subtitle.select.SelectionListener;
import app.util.CommonUtil;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.SubtitleShowBean;

import com.alipay.sdk.app.PayResultActivity;

import java.util.ArrayList;
import java.util.List;

public class SubtitleListAdapter extends RecyclerView.Adapter {

    public List<SubtitleShowBean> items;

    private List<Object> entries = new ArrayList<>();

    /**
     * Receives row taps. While it is null, taps do nothing.
     */
    public SelectionListener listener;

    /**
     * Index of the highlighted row; -1 means none.
     */
    public int selectedIndex = -1;

    public SubtitleListAdapter(List<SubtitleShowBean> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_subtitle, parent, false);
        return new SubtitleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SubtitleViewHolder viewHolder = (SubtitleViewHolder) holder;
        SubtitleShowBean current = PayResultActivity.Utils.getItem(items, position);
        viewHolder.bind(position, current);
    }

    @Override
    public int getItemCount() {
        return PayResultActivity.Utils.size(items);
    }

    public void setSelectedIndex(int index) {
        // Selecting the current index again returns early, so no refresh happens. Otherwise every
        // flag is cleared and only the match is set. Going from -1 to 2 with five items leaves
        // only item 2 true, and an index outside 0 to count-1 leaves every flag false.
        if (index != this.selectedIndex) {
            for (int i = 0; i < getItemCount(); i++) {
                SubtitleShowBean current = items.get(i);
                current.selected = false;
                if (index == i) {
                    current.selected = true;
                }
            }
            // notifyDataSetChanged rebinds the rows, so both the old and the new highlight are
            // redrawn.
            notifyDataSetChanged();
            this.selectedIndex = index;
        }
    }


    public class SubtitleViewHolder extends RecyclerView.ViewHolder {
        public View checkIcon;
        public View checkBg;
        public TextView startText;
        public TextView contentText;

        public SubtitleShowBean subtitle;
        /**
         * Position captured at bind time; the click handler passes it to setSelectedIndex.
         */
        public int position;

        public SubtitleViewHolder(@NonNull View itemView) {
            super(itemView);

            checkIcon = CommonUtil.findViewSafe(itemView, R.id.iv_check);
            checkBg = CommonUtil.findViewSafe(itemView, R.id.iv_check_bg);
            startText = (TextView) CommonUtil.findViewSafe(itemView, R.id.tv_start);
            contentText = (TextView) CommonUtil.findViewSafe(itemView, R.id.tv_content);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Needs both a listener and a bound subtitle. The listener runs before the
                    // highlight is updated.
                    if (listener != null && subtitle != null) {
                        listener.onItemSelected(subtitle);
                        setSelectedIndex(position);
                    }
                }
            });
        }

        public void bind(int index, SubtitleShowBean subtitle) {
            // A null subtitle leaves the holder as it was. Both branches set the visibility or
            // color of all four views, because a recycled holder would otherwise keep the previous
            // row's highlight.
            if (subtitle != null) {
                this.position = index;
                this.subtitle = subtitle;
                startText.setText(PayResultActivity.Utils.getString(R.string.subtitle_time_lt,
                        CommonUtil.formatTime(subtitle.start), CommonUtil.formatTime(subtitle.end)));
                contentText.setText(subtitle.text);
                if (subtitle.selected) {
                    checkIcon.setVisibility(View.VISIBLE);
                    checkBg.setVisibility(View.VISIBLE);
                    startText.setTextColor(PayResultActivity.Utils.getColor(R.color.color_primary));
                    contentText.setTextColor(PayResultActivity.Utils.getColor(R.color.color_primary));
                } else {
                    // INVISIBLE rather than GONE keeps the check views' space, so the row layout
                    // does not shift.
                    checkIcon.setVisibility(View.INVISIBLE);
                    checkBg.setVisibility(View.INVISIBLE);
                    startText.setTextColor(PayResultActivity.Utils.getColor(R.color.color_text));
                    contentText.setTextColor(PayResultActivity.Utils.getColor(R.color.color_text));
                }
            }
        }
    }

}
