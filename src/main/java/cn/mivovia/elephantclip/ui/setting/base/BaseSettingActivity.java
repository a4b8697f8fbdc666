/*
 * Sets up settings screens after the base setup: recolours the title bar and bolds the title.
 */
package cn.mivovia.elephantclip.ui.setting.base;

import android.widget.TextView;

import cn.mivovia.elephantclip.ui.base.BaseActivity;

import com.umeng.umzid.R;

public abstract class BaseSettingActivity extends BaseActivity {
    @Override
    public void initView() {
        super.initView();
        setTitleBarColor(R.color.cFFFFFFFF);
        TextView actionbarTitle = mActionbarTitle;
        // Screens without a title view skip bolding.
        if (actionbarTitle != null) {
            actionbarTitle.getPaint().setFakeBoldText(true);
        }
    }
}
