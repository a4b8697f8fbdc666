/*
 * Shows a dialog with a two-column grid of watermark images, plus confirm and cancel buttons.
 * initViews first looks for a URL list cached as JSON under the preference key waterMarks. If
 * nothing is cached, it requests the list over HTTP, and WaterMarkHttpCallback later fills the
 * grid and writes that cache. Each cell loads its image with Glide into a WaterMarkImageTarget,
 * which resizes the image to a fixed height. Cancel closes the dialog; confirm, when a listener is
 * set, calls onConfirm and then closes it.
 */
package app.watermark.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseDialog;
import app.base.BaseRecyclerAdapter;
import app.base.BaseViewHolder;
import app.util.CommonUtil;
import app.util.ContextHolder;

import cn.mivovia.elephantclip.ui.watermark.http.GetWaterMarksHttpEvent;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayResultActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calnolor.thirdpart.R;

import http.request.HttpClient;

import java.util.List;

public class WaterMarkDialog extends BaseDialog {

    public RecyclerView waterMarkList;
    public View confirmButton;
    public View cancelButton;
    /**
     * Set by the two-argument constructor; it stays null when the one-argument constructor is
     * used.
     */
    public WaterMarkListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_water_mark;
    }

    @Override
    public void initViews() {
        confirmButton = findViewById(R.id.confirm_button);
        cancelButton = findViewById(R.id.cancel_button);
        waterMarkList = findViewById(R.id.watermark_list);
        // Cell sizes do not depend on the adapter's content. Up to 10 off-screen item views are
        // kept so that scrolling back does not rebind them.
        waterMarkList.setHasFixedSize(true);
        waterMarkList.setItemViewCacheSize(10);
        waterMarkList.setDrawingCacheEnabled(true);
        waterMarkList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Two columns; convertItem sizes each cell to match this.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        waterMarkList.setLayoutManager(layoutManager);
        waterMarkList.addItemDecoration(new SpaceItemDecoration());

        // A cached list skips the network request entirely.
        String waterMarks = PayResultActivity.Utils.getPreference("waterMarks");
        if (CommonUtil.isEmpty(waterMarks)){
            GetWaterMarksHttpEvent event = new GetWaterMarksHttpEvent();
            // The callback holds this dialog and sets the adapter when the response arrives; until
            // then the grid has no adapter and shows nothing.
            HttpClient.getInstance().request(event, new WaterMarkHttpCallback(this));
        }else {
            try {
                List<String> data = JSON.parseArray(waterMarks, String.class);
                WaterMarkAdapter adapter = new WaterMarkAdapter(getContext(), data);
                waterMarkList.setAdapter(adapter);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WaterMarkDialog.this.dismiss();
            }
        });
        CommonUtil.setOnClickListener(confirmButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                    WaterMarkDialog.this.dismiss();
                }
            }
        });
    }

    public WaterMarkDialog(Activity context) {
        super(context);
    }

    public WaterMarkDialog(Activity context, WaterMarkListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Callback for the confirm button; it is given no data about the watermarks in the grid.
     */
    public interface WaterMarkListener {
        void onConfirm();
    }

    /**
     * Gives every grid cell the same padding: 6dp left and right, 10dp top and bottom.
     * Neighbouring cells therefore sit 12dp apart across and 20dp apart down.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewLayoutPosition();
            outRect.set(0, 0, 0, 0);
            outRect.set(
                    PayResultActivity.Utils.dpToPx(6.0F),
                    PayResultActivity.Utils.dpToPx(10.0F),
                    PayResultActivity.Utils.dpToPx(6.0F),
                    PayResultActivity.Utils.dpToPx(10.0F)
            );
        }
    }

    /**
     * Binds each watermark URL string to a grid cell. Because it is an inner class, instances are
     * created through a dialog instance, as WaterMarkHttpCallback does with dialog.new.
     */
    public class WaterMarkAdapter extends BaseRecyclerAdapter<String> {

        public WaterMarkAdapter(Context context, List<String> data) {
            super(context, data, false);
        }

        @Override
        public int getItemType(int mPosition, String str) {
            // Every item reports the same view type, so all cells share the single layout from
            // getItemLayoutId.
            return 300000;
        }

        @Override
        public void convertItem(BaseViewHolder holder, String data, int position, int oType) {
            String url = data;
            ImageView contentView = holder.findView(R.id.content_view);
            RelativeLayout holderView = holder.findView(R.id.holderview);
            ViewGroup.LayoutParams layoutParams = holderView.getLayoutParams();
            // Cell width is half of what remains of the screen width after 132dp. For example, on
            // a 1080px screen where dpToPx(132) gives 396px, each cell is (1080 - 396) / 2 = 342px
            // wide. Height is fixed at 42dp.
            layoutParams.width = (CommonUtil.getScreenWidth(contentView.getContext()) - PayResultActivity.Utils.dpToPx(132.0F)) / 2;
            layoutParams.height = PayResultActivity.Utils.dpToPx(42.0F);
            holderView.setLayoutParams(layoutParams);

            // The loading drawable shows while the image loads, when the URL is null and when the
            // load fails.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.loading)
                    .fallback(R.drawable.loading)
                    .error(R.drawable.loading);
            // Loading with the application context ties the request to the app rather than to this
            // dialog, so closing the dialog does not stop Glide's load. The target then resizes
            // the image view to the bitmap's aspect ratio.
            Glide.with(ContextHolder.appContext).asBitmap().load(url).apply(options)
                    .centerCrop().into(new WaterMarkImageTarget(this, contentView));
        }

        @Override
        public int getItemLayoutId(int position) {
            return R.layout.water_mark_item;
        }

    }
}
