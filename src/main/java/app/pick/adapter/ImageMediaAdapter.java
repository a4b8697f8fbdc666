/*
 * Image variant of the media grid: it hides the duration badge and loads each picture's path into
 * its thumbnail with Glide. The image is center-cropped to the square cell and skips Glide's
 * memory cache.
 */
package app.pick.adapter;

import android.view.View;

import com.bumptech.glide.Glide;

import java.util.List;

import app.pick.model.MediaItem;

public class ImageMediaAdapter extends BaseMediaAdapter {

    public ImageMediaAdapter(List<MediaItem> pictureItems) {
        super(pictureItems);
    }

    @Override
    public void bindItemView(final MediaViewHolder holder, final int position) {
        holder.durationLayout.setVisibility(View.GONE);
        holder.durationText.setVisibility(View.GONE);
        //加载缩略图
        Glide.with(holder.thumbnail)
                .load(holder.mediaItem.path)
                .skipMemoryCache(true)
                .centerCrop()
                .into(holder.thumbnail);

    }
}
