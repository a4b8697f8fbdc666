/*
 * Binds picture works items into the shared works row layout. Each bind fills title, update time,
 * size in megabytes and cover, then shows either the select group or the delete group according to
 * selectionMode. It also attaches fresh click listeners that report back through the listener
 * field. The delete icon mirrors each item's isDeleteStatusSelected, so selection state lives in
 * the data and reaches the screen on rebind.
 */
package app.works.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.base.BaseRecyclerAdapter;
import app.base.BaseViewHolder;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.works.bean.PictureWorksContent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.math.BigDecimal;
import java.util.List;

public class PictureWorksAdapter extends BaseRecyclerAdapter<PictureWorksContent> {

    /**
     * Read only in convertItem, so a change shows on rows as they are rebound.
     */
    public boolean selectionMode;
    /**
     * May be null; the row click listeners check it on every click.
     */
    public PictureWorksListener listener;

    /**
     * The datas argument is passed on; hasFooter adds the base's load-more row, and selectionMode
     * starts off until the list's delete mode sets it.
     */
    public PictureWorksAdapter(Context context, List datas,boolean hasFooter) {
        super(context, datas,hasFooter);
    }

    @Override
    public void convertItem(BaseViewHolder holder, PictureWorksContent data, int type, int position) {
        PictureWorksContent content = (PictureWorksContent) data;
        holder.setText2(R.id.video_title, content.resourceName);
        holder.setText2(R.id.video_updateTime, "更新于" + content.updateTime);
        // Bytes to megabytes in float arithmetic, e.g. a size of 1572864 gives 1.5.
        float fileSize = 1.0f * content.size / 1024 / 1024;
        //2位小数点
        BigDecimal bigDecimal = new BigDecimal(fileSize).setScale(2, BigDecimal.ROUND_HALF_UP);
        // After rounding half up to two places, floatValue drops trailing zeros, so 1.50 is shown
        // as 1.5M.
        holder.setText2(R.id.video_size, bigDecimal.floatValue() + "M");
        ImageView imageView = (ImageView) holder.findView(R.id.video_cover);
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.icon_no_image)
                .fallback(R.drawable.icon_no_image)
                .error(R.drawable.icon_no_image);
        // Skipping the memory cache makes every bind reload the cover; a null previewUrl shows the
        // fallback drawable, as does a failed load.
        Glide.with(holder.rootView)
                .load(content.previewUrl)
                .skipMemoryCache(true)
                .centerCrop()
                .apply(requestOptions)
                .into(imageView);
        //选中图标
        RelativeLayout selectGroup = (RelativeLayout) holder.findView(R.id.select_group);
        ImageView selectIcon = (ImageView) holder.findView(R.id.select_icon);
        // Always selected and enabled for pictures, unlike video rows, where this depends on task
        // state.
        selectIcon.setSelected(true);
        selectIcon.setEnabled(true);

        RelativeLayout deleteGroup = (RelativeLayout) holder.findView(R.id.delete_group);
        ImageView deleteIcon = (ImageView) holder.findView(R.id.delete_icon);
        deleteIcon.setSelected(content.isDeleteStatusSelected);

        // Selection mode swaps the select group for the delete group; the null checks let a layout
        // lacking either group still bind.
        if (selectionMode){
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

        // New listeners on each bind carry this row's current item and position rather than those
        // of the holder's earlier item.
        holder.setOnClick(R.id.select_icon,new PictureEditClickListener(this,content,position));
        holder.setOnClick(R.id.select_group,new PictureItemClickListener(this,content,position));
        holder.setOnClick(R.id.delete_group,new PictureDeleteClickListener(this,content,position,deleteIcon));
    }

    @Override
    public int getItemType(int position, PictureWorksContent data) {
        PictureWorksContent content = (PictureWorksContent) data;
        // One fixed type for every row, so all rows share the layout below.
        return 300000;
    }

    @Override
    public int getItemLayoutId(int type) {
        return R.layout.item_works_video;
    }

    /**
     * Both the select icon and the select group lead to onItemEditIconClicked.
     */
    public static interface PictureWorksListener {
        void onItemEditIconClicked(PictureWorksContent content, int position);

        void onItemDeleteSelected(PictureWorksContent content, int position, boolean isDeleteStatusSelected);
    }
}
