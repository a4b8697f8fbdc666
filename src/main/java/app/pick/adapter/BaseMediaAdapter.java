/*
 * Binds a list of MediaItem records into a RecyclerView grid of square thumbnail cells, three per
 * row. onCreateViewHolder inflates each cell, and MediaViewHolder looks up its child views.
 * onBindViewHolder shows a loading drawable, sizes the thumbnail, reflects the item's selected
 * flag and attaches ItemClickListener and CheckClickListener, then hands off to the subclass's
 * bindItemView. The list and selectListener are public and shared with those listeners, which flip
 * selected flags on these same objects, and a click changes nothing until selectListener is set.
 */
package app.pick.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.mivovia.elephantclip.R;

import com.alipay.sdk.app.PayResultActivity;

import java.util.List;

import app.pick.listener.OnMediaSelectListener;
import app.pick.model.MediaItem;
import app.pick.util.LayoutDimens;
import app.util.CommonUtil;
import app.util.ContextHolder;
import app.util.Logger;

public abstract class BaseMediaAdapter extends RecyclerView.Adapter {

    /**
     * The constructor assigns the caller's list by reference, so the click listeners read and
     * write the selected flags of the caller's own MediaItem objects.
     */
    public List<MediaItem> mediaItems;
    /**
     * Left null by the constructor, and while it is null both click listeners ignore taps.
     */
    public OnMediaSelectListener selectListener;
    public BaseMediaAdapter(List<MediaItem> videoItems) {
        this.mediaItems = videoItems;
    }

    @Override
    public int getItemCount() {
        return PayResultActivity.Utils.size(mediaItems);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaViewHolder viewHolder = (MediaViewHolder) holder;
        // 先显示加载中的占位图
        ImageView thumbnail = viewHolder.thumbnail;
        Context context = thumbnail.getContext();
        Drawable loadingDrawable;
        try {
            Resources resources;
            // Falls back to the application context's resources when the view has no context or
            // its context returns no resources.
            if (context == null || (resources = context.getResources()) == null) {
                resources = ContextHolder.appContext.getResources();
            }
            loadingDrawable = resources.getDrawable(R.drawable.bg_common_image_solid_loading);
        } catch (Resources.NotFoundException e) {
            Logger.errorWithCause("ResUtils", e.getMessage(), e);
            loadingDrawable = null;
        }
        thumbnail.setImageDrawable(loadingDrawable);
        final MediaItem item = PayResultActivity.Utils.getItem(mediaItems, position);
        // Stored on the holder so bindItemView implementations can read the item without indexing
        // the list again.
        viewHolder.mediaItem = item;
        // 动态初始化控件宽高,使缩略图显示正方形
        ViewGroup.LayoutParams layoutParams = viewHolder.thumbnail.getLayoutParams();
        // Width and height use the same value, which keeps the cell square; for example, a 1080 px
        // screen with an ITEM_MARGIN of 168 px gives (1080 - 168) / 3 = 304 px, and integer
        // division drops any remainder.
        layoutParams.width = (CommonUtil.getScreenWidth(viewHolder.thumbnail.getContext()) - LayoutDimens.ITEM_MARGIN) / 3;
        layoutParams.height = (CommonUtil.getScreenWidth(viewHolder.thumbnail.getContext()) - LayoutDimens.ITEM_MARGIN) / 3;
        viewHolder.thumbnail.setLayoutParams(layoutParams);
        // 视频选中状性
        viewHolder.checkIcon.setSelected(item.selected);
        // Each listener captures the position it was bound with and keeps acting on that index
        // until the cell is rebound.
        ItemClickListener itemClickListener = new ItemClickListener(this, position, item, viewHolder);
        if (viewHolder.itemView != null) {
            viewHolder.itemView.setOnClickListener(itemClickListener);
        }
        // 点击视频选择按钮选中状态
        CheckClickListener checkClickListener = new CheckClickListener(this, position, item, viewHolder);
        if (viewHolder.checkLayout != null) {
            viewHolder.checkLayout.setOnClickListener(checkClickListener);
        }
        // Called last so a subclass can replace anything set above, such as the itemView click
        // listener.
        bindItemView(viewHolder, position);
    }

    public abstract void bindItemView(MediaViewHolder viewHolder, int position);


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false);
        return new BaseMediaAdapter.MediaViewHolder(itemView);
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder {
        public MediaItem mediaItem;
        public ImageView thumbnail;
        public TextView durationText;
        public RelativeLayout durationLayout;
        public RelativeLayout checkLayout;
        public ImageView checkIcon;

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) CommonUtil.findViewSafe(itemView, R.id.media_thumbnail);
            durationText = (TextView) CommonUtil.findViewSafe(itemView, R.id.video_duration);
            checkLayout = (RelativeLayout) CommonUtil.findViewSafe(itemView, R.id.video_check_layout);
            checkIcon = (ImageView) CommonUtil.findViewSafe(itemView, R.id.video_check_icon);
            durationLayout = (RelativeLayout) CommonUtil.findViewSafe(itemView, R.id.duration_layout);

        }
    }
}
