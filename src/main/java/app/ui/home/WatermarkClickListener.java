/*
 * Opens SettingActivity when the watermark icon is tapped, logging the step first.
 */
package app.ui.home;

import android.content.Intent;
import android.view.View;

import app.util.Logger;

import cn.mivovia.elephantclip.ui.setting.SettingActivity;

public class WatermarkClickListener implements View.OnClickListener {

    public final HomeFragment fragment;

    public WatermarkClickListener(HomeFragment instance) {
        fragment = instance;
    }

    @Override
    public void onClick(View v) {
        Logger.info(fragment.getTag(), "go to watermark library");
        // The intent is built from the fragment's activity and started through the fragment, with
        // no permission or login check.
        Intent intent = new Intent(fragment.getActivity(), SettingActivity.class);
        fragment.startActivity(intent);
    }
}
