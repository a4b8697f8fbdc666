/*
 * Binds Product items into square cells showing name and price, sized so three fit across the
 * screen, and marks the row at selectedIndex as selected. The base adapter asks for layout and
 * type through the overrides and calls convertItem for each bound row.
 */
package app.pay.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import app.util.CommonUtil;

import app.base.BaseRecyclerAdapter;
import app.base.BaseViewHolder;
import app.util.Logger;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.user.bean.Product;

import com.alipay.sdk.app.PayResultActivity;

import java.util.List;

public class ProductAdapter extends BaseRecyclerAdapter {
  public Context mContext;
  public int selectedIndex = 0;

  public ProductAdapter(Context context, List data, boolean openLoadAnimation) {
    super(context, data, openLoadAnimation);
    mContext = context;
  }

  @Override
  public int getItemLayoutId(int viewType) {
    return R.layout.item_purchase_coin;
  }

  @Override
  public int getItemType(int position, Object item) {
    Product product = (Product) item;
    // Every item reports the same constant type, so all rows share one layout.
    return 300000;
  }

  @Override
  public void convertItem(BaseViewHolder helper, Object item, int itemType, int position) {
    Product product = (Product) item;
    Logger.info("WorksListAdapter", "convert itemCount");

    helper.itemView.setSelected(position == selectedIndex);

    // On a 1080px screen at density 3, (1080 - 126) / 3 = 318px per cell; the first cell has no
    // margin and later cells a 7dp left gap, so three cells span screen width minus 28dp.
    int width = (CommonUtil.getScreenWidth(mContext) - PayResultActivity.Utils.dpToPx(42f)) / 3;
    LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(width, width);
    if (position == 0) {
      clp.setMargins(0, 0, 0, 0);
    } else {
      clp.setMargins(PayResultActivity.Utils.dpToPx(7f), 0, 0, 0);
    }
    helper.itemView.setLayoutParams(clp);

    helper.setText2(R.id.product_class, product.productName);
    helper.setText2(R.id.price, String.valueOf(product.price));
  }
}
