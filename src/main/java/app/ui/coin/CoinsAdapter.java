/*
 * Binds coin product entries to a RecyclerView through the base adapter. Each row comes from one
 * layout and shows the product name and a formatted price. The row whose position equals
 * selectedIndex is drawn as selected.
 */
package app.ui.coin;

import android.content.Context;

import app.base.BaseRecyclerAdapter;
import app.base.BaseViewHolder;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.pay.bean.CoinsData;

import com.alipay.sdk.app.PayResultActivity.Utils;

import java.util.List;

public class CoinsAdapter extends BaseRecyclerAdapter {

    @Override
    public void convertItem(BaseViewHolder holder, Object item, int viewType, int position) {
        CoinsData data = (CoinsData) item;
        // Selection is recomputed on every bind, so only the row at selectedIndex shows as
        // selected; it defaults to the first row.
        holder.itemView.setSelected(selectedIndex == position);
        holder.setText2(R.id.coins_text_title, data.productName);
        holder.setText2(R.id.coins_text_price, Utils.getString(R.string.price, data.price));
    }

    public int selectedIndex = 0;

    public CoinsAdapter(Context mContext, List mList, boolean isLoadMore) {
        // The list passed in is forwarded to the base class.
        super(mContext, mList, isLoadMore);
    }

    // 所有条目使用同一类型
    @Override
    public int getItemType(int position, Object item) {
        CoinsData data = (CoinsData) item;
        return 300000;
    }

    @Override
    public int getItemLayoutId(int type) {
        return R.layout.coins_layout_item;
    }

}
