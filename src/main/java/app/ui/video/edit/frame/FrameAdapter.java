/*
 * Binds FrameItem rows for a RecyclerView. Each row loads its frame image from the frame disk
 * cache with Glide, center-cropped, and shows a duration label. Every row uses the item_frame
 * layout and one fixed item type.
 */
package app.ui.video.edit.frame;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.CommonUtil;

import app.base.BaseRecyclerAdapter;
import app.base.BaseViewHolder;
import app.util.ContextHolder;
import app.util.Logger;

import cn.mivovia.elephantclip.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;

public class FrameAdapter extends BaseRecyclerAdapter<FrameItem> {
    public FrameAdapter(Context context, List list, boolean supportDrag) {
        super(context, list, supportDrag);
    }

    @Override
    public void convertItem(BaseViewHolder viewHolder, FrameItem longAsObject, int width, int height) {
        FrameItem item = (FrameItem) longAsObject;
        ImageView iv = (ImageView) viewHolder.findView(R.id.iv);
        TextView tv = (TextView) viewHolder.findView(R.id.tv);
        Logger.info("FrameAdapter", "onBindViewHolder bitmap = ");
        if (item.frame != null) {
            // The cache key is resolved to a File through the frame disk cache, and Glide loads
            // that File.
            File f = CommonUtil.getFrameDiskCache().get(item.frame);

            // One drawable resource serves as the placeholder, the fallback and the error image. A
            // null File or a failed load therefore shows the same picture.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(2131165615)
                    .fallback(2131165615)
                    .error(2131165615);
            Glide.with(ContextHolder.appContext)
                    .load(f)
                    .apply(requestOptions)
                    .centerCrop()
                    .into(iv);
        }
        // The fourth argument is multiplied by 1000 before formatting, so 5 becomes 5000. The
        // label is set whether or not an image was loaded.
        tv.setText(CommonUtil.formatDuration(height * 1000));
    }

    @Override
    public int getItemLayoutId(int i) {
        return R.layout.item_frame;
    }

    @Override
    public int getItemType(int i, FrameItem obj) {
        return 300000;
    }
}
