/*
 * Fades the fragment's toolbar in as its app bar collapses, and at the halfway point switches the
 * title's visibility and the back icon.
 */
package app.ui.mine;

import com.google.android.material.appbar.AppBarLayout;

import app.util.CommonUtil;

import cn.mivovia.elephantclip.R;

public class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    public final MineFragment fragment;
    public AppBarOffsetListener(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offsets) {
        float fabs = Math.abs(offsets * 1.0f);
        float total = appBarLayout.getTotalScrollRange();
        // Offsets are zero or negative while collapsing, so the absolute value over the range
        // gives 0 to 1; for a 400 px range, offset -300 gives 0.75, so alpha is 0.75 and the title
        // shows.
        float progress = fabs / total;
        fragment.toolbar.setAlpha(progress);

        if (progress >= 0.5f) {
            // 折叠过半：显示标题
            CommonUtil.setVisible(fragment.titleText, true);
            fragment.backButton.setImageResource(R.drawable.ic_back);
        } else {
            // 否则隐藏标题
            CommonUtil.setVisible(fragment.titleText, false);
            fragment.backButton.setImageResource(R.drawable.ic_backs);
        }
    }
}
