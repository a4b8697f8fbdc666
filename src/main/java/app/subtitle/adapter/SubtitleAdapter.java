/*
 * Lists subtitle lines with time range, text and pick checkbox, highlighting one selected line.
 * Holders keep position and bean from their last bind and route taps to a SubtitleListener: an
 * item tap reports a click and moves the selection, an item-layout tap asks the listener to toggle
 * the pick. Selection lives in each bean's selected flag and in selectedPosition, which
 * setSelectedPosition keeps in step.
 */
package app.subtitle.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.subtitle.callback.SubtitleListener;
import app.util.CommonUtil;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.SubtitleShowBean;

import com.alipay.sdk.app.PayResultActivity;

import java.util.List;

public class SubtitleAdapter extends RecyclerView.Adapter<SubtitleAdapter.SubtitleViewHolder> {

  /**
   * -1 means no line has been selected yet.
   */
  public int selectedPosition = -1;

  /**
   * While this is null, both click handlers do nothing.
   */
  public SubtitleListener listener;

  public List<SubtitleShowBean> subtitles;

  public SubtitleAdapter(List<SubtitleShowBean> subtitles) {
    this.subtitles = subtitles;
  }

  @Override
  public int getItemCount() {
    return PayResultActivity.Utils.size(subtitles);
  }

  @Override
  public void onBindViewHolder(@NonNull SubtitleViewHolder holder, int position) {
    SubtitleShowBean item = PayResultActivity.Utils.getItem(subtitles, position);
    holder.setInfo(position, item);
  }

  @NonNull
  @Override
  public SubtitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View itemView =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.recyclerview_subtitle_list_item, parent, false);
    return new SubtitleViewHolder(itemView);
  }

  /**
   * Clears selected on every bean, sets it on the row at position, then rebinds only the new and
   * previous rows; moving from 2 to 5 rebinds rows 5 and 2. Passing the current position does
   * nothing.
   */
  public void setSelectedPosition(int position) {
    if (position != selectedPosition) {
      for (int i = 0; i < getItemCount(); i++) {
        SubtitleShowBean ele = subtitles.get(i);
        ele.selected = false;
        if (position == i) {
          ele.selected = true;
        }
      }
      notifyItemChanged(position);
      notifyItemChanged(selectedPosition);
      selectedPosition = position;
    }
  }

  public class SubtitleViewHolder extends RecyclerView.ViewHolder {
    public View pickedMark;
    public TextView timeText;
    public TextView contentText;
    public ImageView checkBox;
    public RelativeLayout itemLayout;

    public int position;
    public SubtitleShowBean bean;

    public SubtitleViewHolder(@NonNull View itemView) {
      super(itemView);
      pickedMark = CommonUtil.findViewSafe(itemView, R.id.id_pickedFlagMark);
      timeText = CommonUtil.findViewSafe(itemView, R.id.id_timeText);
      contentText = CommonUtil.findViewSafe(itemView, R.id.id_contentText);
      checkBox = CommonUtil.findViewSafe(itemView, R.id.id_checkbox);
      itemLayout = CommonUtil.findViewSafe(itemView, R.id.id_subtitle_item);
      itemView.setOnClickListener(
          v -> {
            SubtitleListener listener =
                SubtitleAdapter.this.listener;
            if (listener != null && bean != null) {
              listener.onItemClick(bean, position);
              // Selection moves after the listener is told, and only when a listener and a bound
              // bean exist.
              setSelectedPosition(position);
            }
          });

      itemLayout.setOnClickListener(
          v -> {
            SubtitleListener listener = SubtitleAdapter.this.listener;
            if (listener != null && bean != null) {
              // Passes the inverted pick state; the adapter never changes picked itself, so the
              // listener must update the bean and refresh the row for the checkbox to change.
              listener.onItemSelected(bean, position, !bean.picked);
            }
          });
    }

    /**
     * Stores the position the click handlers use; a null bean leaves the fields and views from the
     * previous bind unchanged.
     */
    public void setInfo(int position, SubtitleShowBean bean) {
      if (bean != null) {
        this.position = position;
        this.bean = bean;
        timeText.setText(
            PayResultActivity.Utils.getString(
                R.string.txt_time_from_to,
                CommonUtil.formatTime(bean.start),
                CommonUtil.formatTime(bean.end)));
        contentText.setText(bean.text);
        checkBox.setSelected(bean.picked);
        if (bean.selected) {
          pickedMark.setVisibility(View.VISIBLE);
          timeText.setTextColor(PayResultActivity.Utils.getColor(R.color.white));
          contentText.setTextColor(PayResultActivity.Utils.getColor(R.color.white));
        } else {
          // INVISIBLE keeps the mark's space, so unselected rows keep the same layout as the
          // selected one.
          pickedMark.setVisibility(View.INVISIBLE);
          timeText.setTextColor(PayResultActivity.Utils.getColor(R.color.color_ffaaaaaa));
          contentText.setTextColor(PayResultActivity.Utils.getColor(R.color.color_ffdddddd));
        }
      }
    }

  }
}
