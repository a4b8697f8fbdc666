/*
 * Binds video works items into the works row layout and decides per row whether the row can be
 * selected. A row with no task on any of its three results is selectable only when it has a
 * resourceId. Otherwise, a progress rate of 0 to 99, or an active task status that carries a task
 * id, locks the row and shows a queuing label. A locked row turns off its select icon, its select
 * group and its root view, and it never shows the delete group, even in selection mode. Every
 * click listener reports to the listener field, which may be null.
 */
package app.works.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BaseRecyclerAdapter;
import app.base.BaseViewHolder;
import app.util.CommonUtil;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.works.bean.VideoWorksContent;

import com.alipay.sdk.app.PayResultActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.math.BigDecimal;
import java.util.List;

public class VideoWorksAdapter extends BaseRecyclerAdapter<VideoWorksContent> {

    /**
     * Also exposed through setEditableMode and isEditableMode; read only in convertItem, so rows
     * reflect a change once they are rebound.
     */
    public boolean selectionMode;
    /**
     * Null until set; every row click listener checks it at click time.
     */
    public VideoWorksListener listener;

    /**
     * The datas argument is passed on; hasFooter adds the base's load-more row, and selectionMode
     * starts off until the list's delete mode sets it.
     */
    public VideoWorksAdapter(Context context,List datas,boolean hasFooter) {
        super(context, datas,hasFooter);
    }

    @Override
    public void convertItem(BaseViewHolder holder, VideoWorksContent data, int type, int position) {
        VideoWorksContent content = (VideoWorksContent) data;

        holder.setOnClick(R.id.select_icon,new VideoEditClickListener(this,content,position));

        holder.setOnClick(R.id.select_group,new VideoItemClickListener(this,content,position));

        // Status labels start hidden on every bind so that a recycled row does not keep a previous
        // item's state; later branches show them again when needed.
        TextView task_state = (TextView) holder.findView(R.id.task_state);
        if (task_state != null) {
            task_state.setVisibility(View.GONE);
        }
        holder.setText2(R.id.video_updateTime, "更新于" + content.updateTime);

        TextView task_state_rate = (TextView) holder.findView(R.id.task_state_rate);
        if (task_state_rate != null) {
            task_state_rate.setVisibility(View.GONE);
        }
        //选中图标
        RelativeLayout selectGroup = (RelativeLayout) holder.findView(R.id.select_group);
        ImageView selectIcon = (ImageView) holder.findView(R.id.select_icon);
        RelativeLayout deleteGroup = (RelativeLayout) holder.findView(R.id.delete_group);
        ImageView deleteIcon = (ImageView) holder.findView(R.id.delete_icon);

        // The check state comes from the item, so toggling it means updating
        // isDeleteStatusSelected and rebinding.
        deleteIcon.setSelected(content.isDeleteStatusSelected);

        ImageView imageView = (ImageView) holder.findView(R.id.video_cover);
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.icon_no_image)
                .fallback(R.drawable.icon_no_image)
                .error(R.drawable.icon_no_image);
        // Skips the memory cache but caches on disk with DiskCacheStrategy.ALL; a null coverMap or
        // a failed load shows the no-image drawable.
        Glide.with(holder.rootView)
                .load(content.coverMap)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .apply(requestOptions)
                .into(imageView);

        holder.setText2(R.id.video_title, content.resourceName);
        // Bytes to megabytes, e.g. 3145728 becomes 3.0; after rounding half up to two places it
        // shows as 3.0M.
        float fileSize = 1.0f * content.size / 1024 / 1024;
        //2位小数点
        BigDecimal bigDecimal = new BigDecimal(fileSize).setScale(2, BigDecimal.ROUND_HALF_UP);
        holder.setText2(R.id.video_size, bigDecimal.floatValue() + "M");


        holder.setOnClick(R.id.delete_group,new VideoDeleteClickListener(this,content,position,deleteIcon));

        // True when each of videoResult, textResult and faceAnalysisResult is null or has no
        // taskInput, meaning no task is tied to the item.
        if ((content.videoResult == null ||(content.videoResult != null && content.videoResult.taskInput == null ))
                && (content.textResult == null ||(content.textResult != null && content.textResult.taskInput == null))
                && (content.faceAnalysisResult == null ||(content.faceAnalysisResult != null && content.faceAnalysisResult.taskInput == null) ) ){
            // Without a task, selectability rests on resourceId alone: an empty id disables and
            // deselects both the icon and its group.
            selectIcon.setEnabled(CommonUtil.isNotEmpty(content.resourceId));
            selectIcon.setClickable(CommonUtil.isNotEmpty(content.resourceId));
            selectIcon.setSelected(CommonUtil.isNotEmpty(content.resourceId));

            selectGroup.setEnabled(CommonUtil.isNotEmpty(content.resourceId));
            selectGroup.setClickable(CommonUtil.isNotEmpty(content.resourceId));
            selectGroup.setSelected(CommonUtil.isNotEmpty(content.resourceId));

            // The root view's enabled state follows the select icon.
            holder.rootView.setEnabled(selectIcon.isSelected());
            // The delete group appears only in selection mode and only on selectable rows; all
            // other rows keep the select group.
            if (selectionMode && selectIcon.isSelected()){
                if (selectGroup != null) {
                    selectGroup.setVisibility(View.GONE);
                }
                if (deleteGroup != null) {
                    deleteGroup.setVisibility(View.VISIBLE);
                }
            }else{
                if (selectGroup != null) {
                    selectGroup.setVisibility(View.VISIBLE);
                }
                if (deleteGroup != null) {
                    deleteGroup.setVisibility(View.GONE);
                }
            }
            // Skips the task logic below, which applies only when some result carries a taskInput.
            return;
        }
        // A rate of 0 to 99 locks the row, e.g. "45" shows 45%; "100", or any result outside that
        // range such as the -1 argument, moves on to the status checks.
        int rate = PayResultActivity.Utils.parseInt(content.rate,-1);
        if (rate < 100 && rate >= 0){
            selectIcon.setEnabled(false);
            selectIcon.setClickable(false);
            selectIcon.setSelected(false);

            selectGroup.setEnabled(false);
            selectGroup.setClickable(false);
            selectGroup.setSelected(false);

            task_state.setText(PayResultActivity.Utils.getString(R.string.task_state_queuing));
            // Within this branch the rate already parsed to 0 to 99, so a numeric rate like "45"
            // is shown as "45%".
            if (CommonUtil.isNotEmpty(content.rate) && PayResultActivity.Utils.parseInt(content.rate,0) >= 0){
                task_state_rate.setText(content.rate + "%");
            }else{
                task_state_rate.setText("");
            }
            CommonUtil.setVisible(task_state_rate,true);
            CommonUtil.setVisible(task_state,true);
        }else{
            // Marks an active task that has no rate yet; only the first result, in the order
            // video, face analysis, text, whose status is working, running or queuing is examined.
            boolean isGone = false;
            if (content.videoResult != null
                    && content.videoResult.taskInput != null
                    && (CommonUtil.equalsSafe("working", content.videoResult.taskInput.taskStatus)
                    || CommonUtil.equalsSafe("running", content.videoResult.taskInput.taskStatus)
                    || CommonUtil.equalsSafe("queuing", content.videoResult.taskInput.taskStatus))) {
                // An active status with an empty taskId leaves the row selectable, e.g. a queuing
                // video result without an id ends the check here even if the text result is
                // running with an id.
                isGone = CommonUtil.isEmpty(content.videoResult.taskInput.taskId) ? false : true;
            }else if (content.faceAnalysisResult != null
                    && content.faceAnalysisResult.taskInput != null
                    && (CommonUtil.equalsSafe("working", content.faceAnalysisResult.taskInput.taskStatus)
                    || CommonUtil.equalsSafe("running", content.faceAnalysisResult.taskInput.taskStatus)
                    || CommonUtil.equalsSafe("queuing", content.faceAnalysisResult.taskInput.taskStatus))) {
                isGone = CommonUtil.isEmpty(content.faceAnalysisResult.taskInput.taskId) ? false : true;
            }else if (content.textResult != null
                    && content.textResult.taskInput != null
                    && (CommonUtil.equalsSafe("working", content.textResult.taskInput.taskStatus)
                    || CommonUtil.equalsSafe("running", content.textResult.taskInput.taskStatus)
                    || CommonUtil.equalsSafe("queuing", content.textResult.taskInput.taskStatus))) {
                isGone = CommonUtil.isEmpty(content.textResult.taskInput.taskId) ? false : true;
            }

            // An active task gets the same lock as the rate branch, with its rate shown as 0%.
            if(isGone){
                selectIcon.setEnabled(false);
                selectIcon.setClickable(false);
                selectIcon.setSelected(false);

                selectGroup.setEnabled(false);
                selectGroup.setClickable(false);
                selectGroup.setSelected(false);

                task_state.setText(PayResultActivity.Utils.getString(R.string.task_state_queuing));
                task_state_rate.setText("0%");
                CommonUtil.setVisible(task_state_rate,true);
                CommonUtil.setVisible(task_state,true);
            }else{
                selectIcon.setEnabled(true);
                selectIcon.setClickable(true);
                selectIcon.setSelected(true);

                selectGroup.setEnabled(true);
                selectGroup.setClickable(true);
                selectGroup.setSelected(true);
                // Only an error status on the video result shows the error label; errors on the
                // other results leave it hidden.
                if (content.videoResult != null
                        && content.videoResult.taskInput != null
                        && CommonUtil.equalsSafe("error", content.videoResult.taskInput.taskStatus) ){
                    task_state.setText(PayResultActivity.Utils.getString(R.string.task_state_error));
                    CommonUtil.setVisible(task_state,true);
                }else{
                    if (task_state != null) {
                        task_state.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Shared tail for every task case: the root view's enabled state and group visibility
        // follow the select icon, as in the no-task branch.
        holder.rootView.setEnabled(selectIcon.isSelected());
        if (selectionMode && selectIcon.isSelected()){
            if (selectGroup != null) {
                selectGroup.setVisibility(View.GONE);
            }
            if (deleteGroup != null) {
                deleteGroup.setVisibility(View.VISIBLE);
            }
        }else{
            if (selectGroup != null) {
                selectGroup.setVisibility(View.VISIBLE);
            }
            if (deleteGroup != null) {
                deleteGroup.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemType(int position, VideoWorksContent data) {
        VideoWorksContent content = (VideoWorksContent) data;
        // One fixed view type, so every row uses item_works_video.
        return 300000;
    }

    @Override
    public long getItemId(int position) {
        // Ids are adapter positions, so an item's id changes whenever it moves in the list.
        return position;
    }

    public void setListener(VideoWorksListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the flag; rows show the change when they are rebound.
     */
    public void setEditableMode(boolean editableMode) {
        this.selectionMode = editableMode;
    }

    public boolean isEditableMode() {
        return selectionMode;
    }

    @Override
    public int getItemLayoutId(int type) {
        return R.layout.item_works_video;
    }

    /**
     * onItemDeleteSelected receives the state to switch to, not the current one.
     */
    public static interface VideoWorksListener {
        void onItemEditIconClicked(VideoWorksContent content, int position);

        void onItemDeleteSelected(VideoWorksContent content, int position, boolean isDeleteStatusSelected);
    }
}
