/*
 * A screen built on BaseActivity that inflates the watermark library layout and shows a title bar
 * labelled with the watermark string; initData and initViewModel are empty, so it loads no data.
 */
package cn.mivovia.elephantclip.ui.watermark;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.base.BaseActivity;

import com.alipay.sdk.app.PayResultActivity;

public class WaterMarkLibraryActivity extends BaseActivity {

    @Override
    public void initData() {

    }

    @Override
    public void initViewModel() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_watermark_library;
    }

    @Override
    public void initView() {
        // The base setup runs first, and then the title bar is configured on top of it.
        super.initView();
        initTitleBar(PayResultActivity.Utils.getString(R.string.water_mark), true);
    }

    @Override
    public String getTag() {
        return WaterMarkLibraryActivity.class.getSimpleName();
    }
}
