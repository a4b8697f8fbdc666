/*
 * Video variant of the media grid: it loads the thumbnail from the video path with Glide and shows
 * the formatted duration. A tap on the cell opens VideoPreviewActivity with the path under
 * KEY_VIDEO_PATH.
 */
package app.pick.adapter;

import android.content.Intent;
import android.view.View;

import app.util.CommonUtil;

import cn.mivovia.elephantclip.ui.editing.video.VideoPreviewActivity;

import com.bumptech.glide.Glide;

import java.util.List;

import app.pick.model.MediaItem;

public class VideoMediaAdapter extends BaseMediaAdapter {

    public VideoMediaAdapter(List<MediaItem> videoItems) {
        super(videoItems);
    }


    @Override
    public void bindItemView(final MediaViewHolder holder, final int position) {
        final MediaItem item = holder.mediaItem;
        // 加载缩略图
        Glide.with(holder.thumbnail)
                .load(holder.mediaItem.path)
                .skipMemoryCache(true)
                .centerCrop()
                .into(holder.thumbnail);
        //显示视频的播放时长
        holder.durationLayout.setVisibility(View.VISIBLE);
        holder.durationText.setVisibility(View.VISIBLE);
        // Both the badge layout and its text are made visible before the duration text is filled.
        holder.durationText.setText(CommonUtil.formatDuration(item.duration));
        // 点击item，预览视频
        View.OnClickListener previewListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(holder.itemView.getContext(), VideoPreviewActivity.class);
                intent.putExtra("KEY_VIDEO_PATH", item.path);
                holder.itemView.getContext().startActivity(intent);
            }
        };
        // Because bindItemView runs after onBindViewHolder, this replaces the ItemClickListener
        // set there; tapping a video cell previews it, while the check area still toggles
        // selection.
        if (holder.itemView != null) {
            holder.itemView.setOnClickListener(previewListener);
        }
    }


}
